package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * A light gives its colors, or black.
 */
public class LightColorChange implements SyncAction
{
  private final Element3DHolder shape;
  public final boolean useColors;

  public LightColorChange(Element3DHolder shape, boolean useColors)
  {
    this.shape = shape;
    this.useColors = useColors;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onLightColorChanged(this);
  }
}
