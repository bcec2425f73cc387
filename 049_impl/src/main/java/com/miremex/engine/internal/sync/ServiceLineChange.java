/*
 * Carries the barrier segments of a service's lines, keyed by serpentine queue for the serpentine
 * and the aside parts, with the shape they belong to. Applying it hands the whole object to the
 * presenter's onServiceLineChanged.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.data.ServiceLineData;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.QueueSerpentine;
import java.util.List;
import java.util.Map;

/**
 * The barriers of a service with lines.
 */
public class ServiceLineChange extends ServiceLineData implements SyncAction
{
  private final Element3DHolder shape;

  public ServiceLineChange(Element3DHolder shape, Map<QueueSerpentine, List<MarkupSegment>> serpentineSegments, Map<QueueSerpentine, List<MarkupSegment>> asideSegments)
  {
    super(shape, serpentineSegments, asideSegments);
    // The shape also goes to the base constructor, but getShape returns this field.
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
    presenter.onServiceLineChanged(this);
  }
}
