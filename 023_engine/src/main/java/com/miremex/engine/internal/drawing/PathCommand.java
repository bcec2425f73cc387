/*
 * Painted shape command for a CircularCurve drawn with a given PathDrawingType. filled is the only
 * mutable field, so it can change after construction while the curve and the type stay fixed.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.PathDrawingType;

import java.awt.Paint;

public class PathCommand extends PaintedShapeCommand {
  public final CircularCurve curve;
  public final PathDrawingType drawingType;
  public boolean filled;

  public PathCommand(Element3DHolder element, CircularCurve curve, PathDrawingType drawingType, boolean filled, double strokeWidth, float halfStroke, Paint fillPaint, Paint strokePaint) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    this.curve = curve;
    this.drawingType = drawingType;
    this.filled = filled;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
