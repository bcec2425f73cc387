package com.miremex.engine.internal.data;

import java.awt.Font;

/**
 * The font of a label (null or of no size: the default font) and the flatness its glyph outlines
 * are built with.
 */
public class FontData
{
  public final Font font;
  public final double flatness;

  public FontData(Font font, double flatness)
  {
    this.font = font;
    this.flatness = flatness;
  }
}
