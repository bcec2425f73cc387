package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * A shape enters the 3D scene, with the changes that set it up (applied in order once its node
 * exists).
 */
public class ShapeCreation implements SyncAction
{
  private final Element3DHolder shape;
  public final SyncAction[] actions;

  public ShapeCreation(Element3DHolder shape, SyncAction[] actions)
  {
    this.shape = shape;
    this.actions = actions;
  }

  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onShapeCreated(this);
  }
}
