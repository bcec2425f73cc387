package com.miremex.engine.internal.scene;

import java.awt.Color;

/**
 * The parameters every light has: its colors, whether it lights only the scene's global content,
 * and whether the colors are used (otherwise the light gives black).
 */
public class AngleSource
{
  public final Color ambient;
  public final Color diffuse;
  public final Color specular;
  public final boolean globalOnly;
  public final boolean useColors;

  public AngleSource(Color ambient, Color diffuse, Color specular, boolean globalOnly, boolean useColors)
  {
    this.ambient = ambient;
    this.diffuse = diffuse;
    this.specular = specular;
    this.globalOnly = globalOnly;
    this.useColors = useColors;
  }
}
