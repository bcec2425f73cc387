package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.scene.AngleSource;

/**
 * The parameters of a light (those of its kind: ambient, directional, point or spot).
 */
public class LightPositionChange implements SyncAction
{
  private final Element3DHolder shape;
  public final AngleSource settings;

  public LightPositionChange(Element3DHolder shape, AngleSource settings)
  {
    this.shape = shape;
    this.settings = settings;
  }

  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onLightPositionChanged(this);
  }
}
