/*
 * Carries a two-dimensional float offset for an element to visit(OffsetCommand); both values are
 * stored as given, with no z component.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class OffsetCommand extends PresentationElement {
  public final float offsetX;
  public final float offsetY;

  public OffsetCommand(Element3DHolder element, float offsetX, float offsetY) {
    super(element);
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
