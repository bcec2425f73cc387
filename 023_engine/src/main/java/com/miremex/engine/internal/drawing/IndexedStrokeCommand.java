/*
 * Painted shape command that carries an integer index alongside the stroke and paint values.
 * Nothing here checks the index range, and it dispatches to visit(IndexedStrokeCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

public class IndexedStrokeCommand extends PaintedShapeCommand {
  public final int index;

  public IndexedStrokeCommand(Element3DHolder element, double strokeWidth, float halfStroke, Paint fillPaint, Paint strokePaint, int index) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    this.index = index;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
