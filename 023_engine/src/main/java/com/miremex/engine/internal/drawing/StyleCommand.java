/*
 * Bundles a fill color, a stroke color and a float stroke width, not tied to any element, for
 * visit(StyleCommand); unlike PaintedShapeCommand, it does not clamp the width.
 */
package com.miremex.engine.internal.drawing;

import java.awt.Color;

public class StyleCommand extends DrawCommand {
  public final Color fillColor;
  public final Color strokeColor;
  public final float strokeWidth;

  public StyleCommand(Color fillColor, Color strokeColor, float strokeWidth) {
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
