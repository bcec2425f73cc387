/*
 * Carries a width and height for an element to visit(SizeCommand); neither is checked, so zero or
 * negative sizes pass through.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class SizeCommand extends PresentationElement {
  public final double width;
  public final double height;

  public SizeCommand(Element3DHolder element, double width, double height) {
    super(element);
    this.width = width;
    this.height = height;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
