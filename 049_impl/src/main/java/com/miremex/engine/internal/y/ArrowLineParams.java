package com.miremex.engine.internal.y;

import com.miremex.engine.presentation.LineArrowStyle;

import java.awt.Paint;

/**
 * A 3D line to build: its start (x, y, z) and extent (dx, dy, dz), half its width, its height, its
 * paint, and its arrow heads (style, width along the line and length across it, in line widths;
 * where along the whole length the head sits, 0 at the start and 1 at the end).
 */
public class ArrowLineParams
{
  public final double x, y, z;
  public final double dx, dy, dz;
  public final float lineWidth;
  public final double height;
  public final Paint texture;
  public final LineArrowStyle startStyle;
  public final float startArrowWidth, startArrowLength, startFraction;
  public final LineArrowStyle endStyle;
  public final float endArrowWidth, endArrowLength, endFraction;

  public ArrowLineParams(double x, double y, double z, double dx, double dy, double dz, float lineWidth, double height,
      Paint texture, LineArrowStyle startStyle, float startArrowWidth, float startArrowLength, float startFraction,
      LineArrowStyle endStyle, float endArrowWidth, float endArrowLength, float endFraction)
  {
    this.x = x;
    this.y = y;
    this.z = z;
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;
    this.lineWidth = lineWidth;
    this.height = height;
    this.texture = texture;
    this.startStyle = startStyle;
    this.startArrowWidth = startArrowWidth;
    this.startArrowLength = startArrowLength;
    this.startFraction = startFraction;
    this.endStyle = endStyle;
    this.endArrowWidth = endArrowWidth;
    this.endArrowLength = endArrowLength;
    this.endFraction = endFraction;
  }

  /** Whether there is a line to draw: one with a paint. */
  public boolean isDrawable()
  {
    return texture != null;
  }
}
