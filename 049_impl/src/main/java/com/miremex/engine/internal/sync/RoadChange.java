/*
 * Carries a road to the presenter's road handler. It holds a map from each outline path to its
 * width and an outline paint, then a fill path with its width, style and paint, an edge path with
 * its width and paint, and a base z.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.scene.OutlineParams;
import com.miremex.engine.markup.MarkupSegment;
import java.awt.Paint;
import java.util.List;
import java.util.Map;

/**
 * A road to build.
 */
public class RoadChange extends OutlineParams implements SyncAction
{
  private final Element3DHolder shape;

  /**
   * Every value but the shape passes unchanged to OutlineParams, in the same order.
   */
  public RoadChange(Element3DHolder shape, Map<List<MarkupSegment>, Double> pathWidths, Paint outlinePaint, List<MarkupSegment> fillPath, double fillWidth, Paint fillStyle, Paint fillPaint, List<MarkupSegment> edgePath, double edgeWidth, Paint edgePaint, double baseZ)
  {
    super(pathWidths, outlinePaint, fillPath, fillWidth, fillStyle, fillPaint, edgePath, edgeWidth, edgePaint, baseZ);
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
    // apply only dispatches; onRoadChanged, implemented by a subclass of ScenePresenterBase,
    // builds the road.
    presenter.onRoadChanged(this);
  }
}
