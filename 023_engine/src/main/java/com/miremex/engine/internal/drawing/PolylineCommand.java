/*
 * Painted shape command for a polyline stored as three parallel coordinate arrays, with an
 * explicit point count and a derived segment count.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

public class PolylineCommand extends PaintedShapeCommand {
  public final double[] xs;
  public final double[] ys;
  public final double[] zs;
  public final int pointCount;
  public final int segmentCount;
  public final boolean closed;

  public PolylineCommand(
          Element3DHolder element,
          int pointCount,
          double[] x,
          double[] y,
          double[] z,
          boolean closed,
          float halfStroke,
          double strokeWidth,
          Paint fillPaint,
          Paint strokePaint) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    // The arrays are kept as passed, not copied, and pointCount is not checked against their
    // lengths.
    this.xs = x;
    this.ys = y;
    this.zs = z;
    this.pointCount = pointCount;
    // A closed line joins its last point back to the first. Four points give 4 segments when
    // closed and 3 when open, and zero points give 0 either way.
    this.segmentCount = closed ? pointCount : Math.max(0, pointCount - 1);
    this.closed = closed;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
