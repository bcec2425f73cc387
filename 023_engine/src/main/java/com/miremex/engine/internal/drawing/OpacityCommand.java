/*
 * Carries one unchecked alpha value, not tied to any element, to visit(OpacityCommand).
 */
package com.miremex.engine.internal.drawing;

public class OpacityCommand extends DrawCommand {
  public final float alpha;

  public OpacityCommand(float alpha) {
    this.alpha = alpha;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
