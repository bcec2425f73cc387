/*
 * Pairs a presentation element with a second element holder used as its clip shape, and hands both
 * to visit(ClipCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class ClipCommand extends PresentationElement {
  public final Element3DHolder clipShape;

  public ClipCommand(Element3DHolder element, Element3DHolder clipShape) {
    super(element);
    this.clipShape = clipShape;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
