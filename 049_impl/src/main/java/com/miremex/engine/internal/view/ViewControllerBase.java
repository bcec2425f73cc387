package com.miremex.engine.internal.view;

import com.miremex.engine.internal.drawing.BaseRotationModifier3D;
import com.miremex.engine.presentation.Camera3D;

/**
 * The 3D element a renderer gives a 3D window: the controller of its view. The window asks it for
 * its camera and activates it once its component is in the window's panel; the controller
 * reports its camera with {@link #currentCamera()} and starts with {@link #attach()}.
 */
public abstract class ViewControllerBase extends BaseRotationModifier3D
{
  /** The camera as the view shows it now. */
  public abstract Camera3D currentCamera();

  /** Starts showing the view and taking input. */
  public abstract void attach();

  @Override
  public Camera3D getCamera()
  {
    return currentCamera();
  }

  @Override
  public void update()
  {
    attach();
  }
}
