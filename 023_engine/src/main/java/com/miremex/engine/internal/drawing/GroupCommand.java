/*
 * Links an element to a group holder, which is either a ShapeGroup or a
 * ShapeEmbeddedObjectPresentation. Both public constructors cast their argument to Element3DHolder
 * and pass it to the private constructor, which stores it in group.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;

public class GroupCommand extends PresentationElement {
  public final Element3DHolder group;

  public GroupCommand(Element3DHolder element, ShapeGroup group) {
    this(element, (Element3DHolder) group);
  }

  public GroupCommand(Element3DHolder element, ShapeEmbeddedObjectPresentation presentationElement) {
    this(element, (Element3DHolder) presentationElement);
  }

  private GroupCommand(Element3DHolder element, Element3DHolder group) {
    super(element);
    this.group = group;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
