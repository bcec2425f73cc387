/*
 * Extends the marker command with an origin point and a double radius. The center, integer outer
 * radius, stroke width, start angle and both paints go to MarkerCommand, and accept dispatches it
 * to the visitor.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

public class PaintedArc extends MarkerCommand {
  public final double originX;
  public final double originY;
  public final double radius;

  public PaintedArc(Element3DHolder presentation, double centerX, double centerY, int outerRadius, double originX, double originY, float strokeWidth, double startAngle, double radius, Paint fillPaint, Paint outlinePaint) {

    super(presentation, centerX, centerY, outerRadius, strokeWidth, startAngle, fillPaint, outlinePaint);
    this.originX = originX;
    this.originY = originY;
    this.radius = radius;
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
