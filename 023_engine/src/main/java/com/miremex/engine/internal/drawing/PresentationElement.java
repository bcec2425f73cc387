/*
 * Base for draw commands tied to a presentation holder; detach drops the link, after which run
 * skips the inherited run, so a detached element does nothing.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public abstract class PresentationElement extends DrawCommand {

  private Element3DHolder presentation;

  PresentationElement(Element3DHolder presentation) {
    this.presentation = presentation;
  }

  public Element3DHolder getPresentation() {
    return this.presentation;
  }

  public void detach() {
    this.presentation = null;
  }

  @Override
  public void run(RenderVisitor v) {
    if (this.presentation != null) {
      super.run(v);
    }
  }
}
