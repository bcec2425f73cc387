/*
 * Carries only an element, with no other data, to visit(ResetCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class ResetCommand extends PresentationElement {

  public ResetCommand(Element3DHolder element) {
    super(element);
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
