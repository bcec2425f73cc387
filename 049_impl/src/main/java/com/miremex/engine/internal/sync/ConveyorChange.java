package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.CircularCurve;
import java.awt.Paint;

/**
 * A bulk conveyor belt along its curve: the curve, its width, and its paint.
 */
public class ConveyorChange extends CurveParams implements SyncAction
{
  private final Element3DHolder shape;
  public final Paint paint;

  public ConveyorChange(Element3DHolder shape, CircularCurve curve, float width, float height, boolean enabled, Paint paint)
  {
    super(curve, width, height, enabled);
    this.shape = shape;
    this.paint = paint;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onConveyorChanged(this);
  }
}
