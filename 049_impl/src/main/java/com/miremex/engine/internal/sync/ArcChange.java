package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.scene.SectorState;
import java.awt.Paint;

/**
 * An arc to build.
 */
public class ArcChange extends SectorState implements SyncAction
{
  private final Element3DHolder shape;

  public ArcChange(Element3DHolder shape, double radiusX, double radiusY, double innerOffset, double startAngle, double sweepAngle, double height, double baseZ, int segmentCount, Paint topPaint, Paint sidePaint)
  {
    super(radiusX, radiusY, innerOffset, startAngle, sweepAngle, height, baseZ, segmentCount, topPaint, sidePaint);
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
    presenter.onArcChanged(this);
  }
}
