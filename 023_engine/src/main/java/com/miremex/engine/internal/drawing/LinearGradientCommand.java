/*
 * Painted shape command that carries gradient colors, their fractions and an angle; the
 * constructor takes halfStroke before strokeWidth. Its gradient fields are mutable, and the lists
 * are stored by reference without copying.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;

public class LinearGradientCommand extends PaintedShapeCommand{
  public List<Color> colors;
  public List<Float> fractions;
  public double angle;


  public LinearGradientCommand(Element3DHolder element, float halfStroke, double strokeWidth, Paint fillPaint, Paint strokePaint, List<Color> colors, List<Float> fractions, double angle) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    this.colors = colors;
    this.fractions = fractions;
    this.angle = angle;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
