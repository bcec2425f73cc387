/*
 * Carries an oval or circular wall to the presenter's oval handler: two paints, half line width,
 * height, two radii and a segment count.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.scene.ArcRenderParams;
import java.awt.Paint;

/**
 * An oval (or a circular wall) to build.
 */
public class OvalChange extends ArcRenderParams implements SyncAction
{
  private final Element3DHolder shape;

  /**
   * visit(MarkerCommand) swaps the paints. It passes strokePaint as fillColor and fillPaint as
   * lineColor, and takes the radii from centerX and centerY.
   */
  public OvalChange(Element3DHolder shape, Paint fillColor, Paint lineColor, double halfLineWidth, double height, double radiusX, double radiusY, int segmentCount)
  {
    super(fillColor, lineColor, halfLineWidth, height, radiusX, radiusY, segmentCount);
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
    presenter.onOvalChanged(this);
  }
}
