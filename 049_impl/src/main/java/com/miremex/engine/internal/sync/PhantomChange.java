package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.params.RotationParams;
import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * The tilt of a phantom of a 3D shape out of its plane.
 */
public class PhantomChange extends RotationParams implements SyncAction
{
  private final Element3DHolder shape;

  public PhantomChange(Element3DHolder shape, double angle, double axisAngle, double offsetX, double offsetY)
  {
    super(angle, axisAngle, offsetX, offsetY);
    this.shape = shape;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onPhantomChanged(this);
  }
}
