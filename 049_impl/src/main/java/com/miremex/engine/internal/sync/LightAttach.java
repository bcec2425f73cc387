package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * A light follows the node of another shape (null: none).
 */
public class LightAttach implements SyncAction
{
  private final Element3DHolder shape;
  public final Element3DHolder target;

  public LightAttach(Element3DHolder shape, Element3DHolder target)
  {
    this.shape = shape;
    this.target = target;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onLightAttached(this);
  }
}
