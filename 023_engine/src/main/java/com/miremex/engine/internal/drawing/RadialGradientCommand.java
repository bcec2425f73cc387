/*
 * Painted shape command that carries a radius, gradient colors, their fractions and a focus
 * distance. The radius is final, while colors, fractions and focusDistance are public mutable
 * fields. The lists are stored as passed, and the constructor checks neither the list lengths nor
 * the values.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;

public class RadialGradientCommand extends PaintedShapeCommand {
  public final double radius;
  public List<Color> colors;
  public List<Float> fractions;
  public double focusDistance;


  public RadialGradientCommand(Element3DHolder element, double strokeWidth, float halfStroke, Paint fillPaint, Paint strokePaint, double radius, List<Color> colors, List<Float> fractions, double focusDistance) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    this.radius = radius;
    this.colors = colors;
    this.fractions = fractions;
    this.focusDistance = focusDistance;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
