/*
 * Painted shape command for a marker with a center point and a side count. The side count is
 * stored unchecked, while the stroke values are clamped by PaintedShapeCommand.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

public class MarkerCommand extends PaintedShapeCommand {
  public final double centerX;
  public final double centerY;
  public final int sides;

  public MarkerCommand(Element3DHolder element, double centerX, double centerY, int sides, float halfStroke, double strokeWidth, Paint fillPaint, Paint strokePaint) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    this.centerX = centerX;
    this.centerY = centerY;
    this.sides = sides;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
