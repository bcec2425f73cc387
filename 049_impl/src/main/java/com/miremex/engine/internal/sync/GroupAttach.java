package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * The top-level group of the presentable a panel shows now, in place of the one of parent (null: none).
 */
public class GroupAttach implements SyncAction
{
  private final Element3DHolder shape;
  public final Element3DHolder parent;

  public GroupAttach(Element3DHolder shape, Element3DHolder parent)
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
    presenter.onGroupAttached(this);
  }
}
