package com.miremex.engine.internal.data;

import java.awt.Color;

/**
 * A color for the scene's background.
 */
public class ColorData
{
  public final Color color;

  public ColorData(Color color)
  {
    this.color = color;
  }
}
