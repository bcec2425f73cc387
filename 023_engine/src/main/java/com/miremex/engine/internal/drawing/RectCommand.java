/*
 * Carries a rectangle's position and size to visit(RectCommand). Here the element holder is the
 * last constructor argument, named damageArea, and all four bounds are mutable.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class RectCommand extends PresentationElement {
  public double x;
  public double y;
  public double width;
  public double height;

  public RectCommand(double x, double y, double width, double height, Element3DHolder damageArea) {
    super(damageArea);
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
