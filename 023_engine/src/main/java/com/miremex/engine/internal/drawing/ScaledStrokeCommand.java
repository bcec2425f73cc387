/*
 * Painted shape command that carries startScale and endScale values with the usual stroke and
 * paint values, dispatched to visit(ScaledStrokeCommand); halfStroke comes before strokeWidth in
 * the constructor.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

public class ScaledStrokeCommand extends PaintedShapeCommand {
  public final double startScale;
  public final double endScale;

  public ScaledStrokeCommand(Element3DHolder element, double startScale, double endScale, float halfStroke, double strokeWidth, Paint fillPaint, Paint strokePaint) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    this.startScale = startScale;
    this.endScale = endScale;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
