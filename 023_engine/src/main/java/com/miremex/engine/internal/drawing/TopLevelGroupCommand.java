/*
 * Records one top-level group as the command's element and a second as its owner. Both constructor
 * arguments are ShapeTopLevelPresentationGroup, but owner is stored under the wider
 * Element3DHolder type.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

public class TopLevelGroupCommand extends PresentationElement {
  public final Element3DHolder owner;

  public TopLevelGroupCommand(ShapeTopLevelPresentationGroup owner, ShapeTopLevelPresentationGroup group) {
    super(group);
    this.owner = owner;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
