/*
 * Holds a ShapeGroup reference, but overrides both accept and run to do nothing, so running it
 * never reaches a renderer.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.ShapeGroup;

public class GroupReferenceCommand extends DrawCommand {
  public final ShapeGroup group;

  public GroupReferenceCommand(ShapeGroup group) {
    this.group = group;
  }

  @Override
  void accept(RenderVisitor renderer) {
    // does nothing
  }

  @Override
  public void run(RenderVisitor renderer) {
    // does nothing
  }
}
