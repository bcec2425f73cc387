package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * Where a 3D window's camera goes: its position, its yaw and pitch (radians), and how long the move
 * takes (ms; 0 at once, -1 within a running move).
 */
public class NavigationState implements SyncAction
{
  private final Element3DHolder shape;
  public final float x;
  public final float y;
  public final float z;
  public final double yaw;
  public final double pitch;
  public final long duration;

  public NavigationState(Element3DHolder shape, float x, float y, float z, double yaw, double pitch, long duration)
  {
    this.shape = shape;
    this.x = x;
    this.y = y;
    this.z = z;
    this.yaw = yaw;
    this.pitch = pitch;
    this.duration = duration;
  }

  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onWindowUpdated(this);
  }
}
