/*
 * Tells the presenter, through onWindowStateChanged, which of three things happens to a 3D
 * window's shape: creation, destruction or resize. The handler picks its case from kind, and
 * navigationState carries the camera a created window starts with.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * A 3D window is created (with the camera it starts with), destroyed or resized.
 */
public class WindowStateChange implements SyncAction
{
  public enum Kind
  {
    CREATE,
    DESTROY,
    RESIZE
  }

  private final Element3DHolder shape;
  public final Kind kind;
  public final NavigationState navigationState;

  public WindowStateChange(Element3DHolder shape, Kind kind, NavigationState navigationState)
  {
    this.shape = shape;
    this.kind = kind;
    this.navigationState = navigationState;
  }

  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onWindowStateChanged(this);
  }
}
