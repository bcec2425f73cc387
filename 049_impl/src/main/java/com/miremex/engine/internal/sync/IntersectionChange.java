package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.y.PolygonParams;
import java.awt.Paint;

/**
 * The area of a road part (an intersection, a parking lot, a bus stop or a stop line) to build: its outline as a flat polygon and its paint.
 */
public class IntersectionChange extends PolygonParams implements SyncAction
{
  private final Element3DHolder shape;

  public IntersectionChange(Element3DHolder shape, int count, int edgeCount, double[] xs, double[] ys, double[] zs, boolean closed, double cornerRadius, double height, Paint capTexture, Paint sideTexture)
  {
    super(count, edgeCount, xs, ys, zs, closed, cornerRadius, height, capTexture, sideTexture);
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
    presenter.onIntersectionChanged(this);
  }
}
