/*
 * Pairs an Action2 value (create, destroy or resize) with a target animation command and its
 * presentation element, and hands them to the visitor through accept.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class LifecycleNotification extends PresentationElement {
  public final Action2 action;
  public final AnimationCommand target;

  public LifecycleNotification(Element3DHolder presentation, Action2 action, AnimationCommand target) {
    super(presentation);
    this.action = action;
    this.target = target;
  }

  public enum Action2 {
    CREATE,
    DESTROY,
    RESIZE
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
