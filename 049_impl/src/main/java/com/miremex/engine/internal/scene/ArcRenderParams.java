package com.miremex.engine.internal.scene;

import java.awt.Paint;

/**
 * An oval to build: its radii, its height, the paints of its area and of its line (half the line
 * width), and in how many segments its round is built.
 */
public class ArcRenderParams
{
  public final Paint fillColor;
  public final Paint lineColor;
  public final double halfLineWidth;
  public final double height;
  public final double radiusX;
  public final double radiusY;
  public final int segmentCount;

  public ArcRenderParams(Paint fillColor, Paint lineColor, double halfLineWidth, double height, double radiusX,
      double radiusY, int segmentCount)
  {
    this.fillColor = fillColor;
    this.lineColor = lineColor;
    this.halfLineWidth = halfLineWidth;
    this.height = height;
    this.radiusX = radiusX;
    this.radiusY = radiusY;
    this.segmentCount = segmentCount;
  }

  public boolean hasFill()
  {
    return fillColor != null;
  }

  public boolean hasLine()
  {
    return lineColor != null && halfLineWidth > 0;
  }
}
