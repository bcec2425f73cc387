package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.Object3DAxisOrder;

/**
 * The axis order and shading of a 3D object, given with its creation.
 */
public class AxisOrderParams implements SyncAction
{
  private final Element3DHolder shape;
  public final Object3DAxisOrder axisOrder;
  public final boolean shaded;

  public AxisOrderParams(Element3DHolder shape, Object3DAxisOrder axisOrder, boolean shaded)
  {
    this.shape = shape;
    this.axisOrder = axisOrder;
    this.shaded = shaded;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    // read by the creation that carries it
  }
}
