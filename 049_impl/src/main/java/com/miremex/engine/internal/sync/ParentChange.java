package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * A shape moves into another group (null: out of any).
 */
public class ParentChange implements SyncAction
{
  private final Element3DHolder shape;
  public final Element3DHolder parent;

  public ParentChange(Element3DHolder shape, Element3DHolder parent)
  {
    this.shape = shape;
    this.parent = parent;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onShapeParentChanged(this);
  }
}
