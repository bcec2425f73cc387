/*
 * Carries a visible flag for a light element; its accept is final and always dispatches to
 * visit(VisibilityCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

public class VisibilityCommand extends PresentationElement {
  public final boolean visible;

  public VisibilityCommand(Light3D ie, boolean visible) {
    super(ie);
    this.visible = visible;
  }

  @Override
  final void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
