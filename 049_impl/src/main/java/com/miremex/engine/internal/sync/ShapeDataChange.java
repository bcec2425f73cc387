package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * A shape is shown or hidden.
 */
public class ShapeDataChange implements SyncAction
{
  private final Element3DHolder shape;
  public final boolean visible;

  public ShapeDataChange(Element3DHolder shape, boolean visible)
  {
    this.shape = shape;
    this.visible = visible;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onShapeDataChanged(this);
  }
}
