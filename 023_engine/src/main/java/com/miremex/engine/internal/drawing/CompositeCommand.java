/*
 * Groups child draw commands under one element; nothing here runs the children, so that is left to
 * visit(CompositeCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class CompositeCommand extends PresentationElement {
  public final DrawCommand[] children;

  /**
   * Java does not copy a varargs array, so a caller that passes an array shares it with this
   * command.
   */
  public CompositeCommand(Element3DHolder element, DrawCommand... children) {
    super(element);
    this.children = children;
  }


  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
