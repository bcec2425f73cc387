/*
 * Passes a navigation type for one presentation element to the visitor through accept; the type is
 * final and is set only in the constructor.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.Navigation3DType;

public class NavigationElement extends PresentationElement {
  public final Navigation3DType navigationType;

  public NavigationElement(Element3DHolder presentation, Navigation3DType navigationType) {
    super(presentation);
    this.navigationType = navigationType;
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
