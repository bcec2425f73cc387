/*
 * Carries one arc's parameters as a sync action. The action is applied by passing itself to the
 * presenter, which rebuilds the arc of the held shape from these values.
 */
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

  public ArcChange(Element3DHolder shape, Paint fillColor, Paint lineColor, double halfLineWidth, double height, double radiusX, double radiusY, int segmentCount, double startAngle, double sweepAngle, double baseZ)
  {
    super(fillColor, lineColor, halfLineWidth, height, radiusX, radiusY, segmentCount, startAngle, sweepAngle, baseZ);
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
    // The presenter chooses the arc handling; this class does no building itself.
    presenter.onArcChanged(this);
  }
}
