/*
 * Immutable command that carries a position, rotation, scale and timestamp for a presentation
 * element, and hands itself to the matching visit overload of a RenderVisitor.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class AnimationCommand extends PresentationElement {
  public final float x;
  public final float y;
  public final float z;
  public final double rotation;
  public final double scale;
  public final long timestamp;

  public AnimationCommand(Element3DHolder element, float x, float y, float z, double rotation, double scale, long timestamp) {
    super(element);
    this.x = x;
    this.y = y;
    this.z = z;
    this.scale = scale;
    this.rotation = rotation;
    this.timestamp = timestamp;
  }

  /**
   * Calling visit(this) here picks visit(AnimationCommand) at compile time.
   */
  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
