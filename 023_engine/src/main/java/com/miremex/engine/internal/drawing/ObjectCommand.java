/*
 * Attaches an arbitrary payload object to an element and passes it to visit(ObjectCommand); the
 * payload is neither checked nor copied.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class ObjectCommand extends PresentationElement {
  public final Object payload;

  public ObjectCommand(Element3DHolder element, Object payload) {
    super(element);
    this.payload = payload;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
