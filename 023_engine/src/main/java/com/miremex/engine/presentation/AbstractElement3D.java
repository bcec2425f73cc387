package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.drawing.CompositeCommand;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.GroupCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.ResetCommand;
import com.miremex.engine.internal.presentation.PresentableElement;

import java.io.Serializable;

/**
 * Basic functions common to point and direction lights.
 *
 */
abstract class AbstractElement3D extends SceneNode3D implements OwnerRestorer, PresentableElement, ElementOf3DScene, Serializable,
    Cloneable {
  private static final long serialVersionUID = -1053068432273421725L;

  final boolean alwaysShown;

  @MireMexCustomSerialization
  transient ShapeGroup group;

  transient Element3D_xjal element3D;

  @MireMexCustomSerialization
  private transient Presentable contextPresentable;

  transient boolean pendingAttach;

  AbstractElement3D(boolean alwaysShown) {
    this.alwaysShown = alwaysShown;
  }

  @Override
  @MireMexInternalAPI
  public abstract void refreshNonPublic3D();

  public void update() {
    // empty
  }

  /**
   * Sets owner.
   *
   * @param group
   *        owner
   * @see #getPresentable
   */
  void setGroup(ShapeGroup group) {
    // Same owner: there is nothing to attach or reset.
    if (group == this.group) {
      return;
    }

    final ShapeGroup oldGroup = this.group;
    this.group = group;

    // Attaching is deferred. The flag is consumed by attach() during a later update3D. When
    // detaching, oldGroup is non-null because it differs from the null new group.
    if (group != null) {
      pendingAttach = true; // mark as pending attach, will be processed at next panel render
    } else {
      // remove from rendering queue as safe as posible
      final RenderVisitor visitor = ComponentStyles.getWorld3D2(oldGroup.getPresentable());
      // With a live 3D world, the element is removed through a queued reset. Without one there is
      // no scene to notify, so the proxy is simply dropped.
      if (visitor != null) {
        visitor.visit(new ResetCommand(this));
      } else {
        element3D = null;
      }
    }
  }

  /**
   * Returns the presentable of the owner group, or the context presentable if there is no group.
   *
   * @return owner
   */
  @Override
  public Presentable getPresentable() {
    return (group == null) ? contextPresentable : group.getPresentable();
  }

  /**
   * Creates group element for the scene.
   *
   * @return group element.
   */
  private GroupCommand createShapeElement() {
    return new GroupCommand(this, group);
  }

  /**
   * Returns number of elements created by this 3D element.
   *
   * @return number of elements.
   */
  int getElementCount() {
    return 1;
  }

  /**
   * Creates draw commands for scene.
   *
   * @return created elements.
   */
  DrawCommand[] createElements() {
    // Array length follows getElementCount(). This base fills only index 0, so an override
    // returning more must fill the rest.
    DrawCommand[] cmd = new DrawCommand[getElementCount()];

    cmd[0] = createShapeElement();

    return cmd;
  }

  /**
   * Attaches pending elements to rendering scene.
   *
   * @param rv
   *        visitor to attach.
   */
  void attach(RenderVisitor rv) {
    if (pendingAttach) {
      rv.visit(createShapeElement());
      pendingAttach = false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MireMexInternalAPI
  public void update3D(Panel panel, boolean force) {
    final RenderVisitor world = panel.getWorld3D();
    // && binds tighter than ||, so a forced update hides only elements not marked alwaysShown.
    if (world == null || force && !alwaysShown || !Shape3D.isOnPanel(this, panel)) {
      if (world != null) {
        world.visit(new ResetCommand(this));
      }
    } else {
      // No proxy yet means the element was never added, so a full composite is built. Otherwise
      // only a pending group change is pushed.
      if (element3D == null) {
        if (Shape3D.isOnPanel(this, panel)) {
          world.visit(new CompositeCommand(this, createElements()));
        }
      } else {
        attach(world);
      }
    }
  }

  @Override
  SceneNode3D copyForGroup(ShapeGroup group) {
    return cloneForGroup(group);
  }

  /**
   * Clones element. Rendering "proxy" is cleared, since it doesn't make sense to share it between instances.
   *
   * @return light clone.
   */
  AbstractElement3D cloneForGroup(ShapeGroup group) {
    AbstractElement3D result;
    try {
      result = (Light3D) super.clone();
    } catch (CloneNotSupportedException e) {
      // should not happen
      throw new RuntimeException(String.format(UiMessages.cannotCloneFormat, getClass().getName()), e);
    }
    result.group = group;
    result.element3D = null; // rendering proxy is not shared

    // make sure context element is valid
    if (group != null && group.getPresentable() != null) {
      result.contextPresentable = group.getPresentable();
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public final void restoreOwner(Object owner) {
    // Other owner types are ignored, and no attach is scheduled here.
    if (owner instanceof ShapeGroup) {
      this.group = (ShapeGroup) owner;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MireMexInternalAPI
  public void setContextReference_xjal(Presentable element) {
    this.contextPresentable = element;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MireMexInternalAPI
  public void set3DElement_xjal(Element3D_xjal element) {
    this.element3D = element;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MireMexInternalAPI
  public Element3D_xjal get3DElement_xjal() {
    return element3D;
  }
}
