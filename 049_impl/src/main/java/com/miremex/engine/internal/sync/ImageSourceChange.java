package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * The image an image shape shows (a file or a resource).
 */
public class ImageSourceChange implements SyncAction
{
  private final Element3DHolder shape;
  public final Object source;

  public ImageSourceChange(Element3DHolder shape, Object source)
  {
    this.shape = shape;
    this.source = source;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onImageSourceChanged(this);
  }
}
