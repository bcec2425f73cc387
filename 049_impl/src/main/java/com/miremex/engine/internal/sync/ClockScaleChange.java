package com.miremex.engine.internal.sync;

/**
 * The model's time runs at a new scale to real time: the animations of loaded 3D models follow it.
 */
public class ClockScaleChange implements SyncAction
{
  public final float scale;

  public ClockScaleChange(float scale)
  {
    this.scale = scale;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onClockScaleChanged(this);
  }
}
