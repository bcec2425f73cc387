/*
 * Tells the visitor whether one presentation element is enabled; the flag is fixed at construction
 * and dispatched through accept.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class EnabledElement extends PresentationElement {

  public final boolean enabled;

  public EnabledElement(Element3DHolder presentation, boolean enabled) {
    super(presentation);
    this.enabled = enabled;
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
