/*
 * Carries a 3D line to the presenter's line handler. It holds a point (x, y, z), three more
 * coordinates (dx, dy, dz), a line width, a height, a paint, and a style, width, length and
 * fraction for an arrow at each end.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.y.ArrowLineParams;
import com.miremex.engine.presentation.LineArrowStyle;
import java.awt.Paint;

/**
 * A 3D line to build.
 */
public class LineChange extends ArrowLineParams implements SyncAction
{
  private final Element3DHolder shape;

  /**
   * Every value but the shape passes unchanged to ArrowLineParams: the start arrow's four values
   * come first, then the end arrow's four.
   */
  public LineChange(Element3DHolder shape, double x, double y, double z, double dx, double dy, double dz, float lineWidth, double height, Paint texture, LineArrowStyle startStyle, float startArrowWidth, float startArrowLength, float startFraction, LineArrowStyle endStyle, float endArrowWidth, float endArrowLength, float endFraction)
  {
    super(x, y, z, dx, dy, dz, lineWidth, height, texture, startStyle, startArrowWidth, startArrowLength, startFraction, endStyle, endArrowWidth, endArrowLength, endFraction);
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
    // apply only dispatches; onLineChanged, implemented by a subclass of ScenePresenterBase,
    // builds the line.
    presenter.onLineChanged(this);
  }
}
