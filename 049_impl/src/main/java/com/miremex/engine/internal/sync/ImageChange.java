package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * The size of an image shape.
 */
public class ImageChange implements SyncAction
{
  private final Element3DHolder shape;
  public final float width;
  public final float height;

  public ImageChange(Element3DHolder shape, float width, float height)
  {
    this.shape = shape;
    this.width = width;
    this.height = height;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onImageChanged(this);
  }
}
