package com.miremex.engine.internal.y;

import java.awt.Color;

/**
 * The look of the shadows on the ground: their color, a second color (or null) and the blur
 * radius.
 */
public class ShapeStyle
{
  public final Color color;
  public final Color secondaryColor;
  public final float blur;

  public ShapeStyle(Color color, Color secondaryColor, float blur)
  {
    this.color = color;
    this.secondaryColor = secondaryColor;
    this.blur = blur;
  }
}
