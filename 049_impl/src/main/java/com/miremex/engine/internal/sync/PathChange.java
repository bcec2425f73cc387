package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.PathDrawingType;
import java.awt.Paint;

/**
 * A path, wall or railway track along its curve: the curve, its width and height, how it is drawn, and its paint.
 */
public class PathChange extends CurveParams implements SyncAction
{
  private final Element3DHolder shape;
  public final PathDrawingType drawingType;
  public final Paint paint;

  public PathChange(Element3DHolder shape, CircularCurve curve, float width, float height, boolean enabled, PathDrawingType drawingType, Paint paint)
  {
    super(curve, width, height, enabled);
    this.shape = shape;
    this.drawingType = drawingType;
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
    presenter.onPathChanged(this);
  }
}
