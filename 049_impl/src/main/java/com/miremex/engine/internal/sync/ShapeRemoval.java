package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * A shape leaves the 3D scene.
 */
public class ShapeRemoval implements SyncAction
{
  private final Element3DHolder shape;

  public ShapeRemoval(Element3DHolder shape)
  {
    this.shape = shape;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onShapeRemoved(this);
  }
}
