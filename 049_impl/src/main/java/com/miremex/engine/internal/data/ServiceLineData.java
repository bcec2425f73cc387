package com.miremex.engine.internal.data;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.QueueSerpentine;

import java.util.List;
import java.util.Map;

/**
 * The barriers of a service with lines: for each serpentine queue, the segments of its serpentine
 * and those of its aside part.
 */
public class ServiceLineData
{
  private final Element3DHolder shape;
  public final Map<QueueSerpentine, List<MarkupSegment>> serpentineSegments;
  public final Map<QueueSerpentine, List<MarkupSegment>> asideSegments;

  public ServiceLineData(Element3DHolder shape, Map<QueueSerpentine, List<MarkupSegment>> serpentineSegments,
      Map<QueueSerpentine, List<MarkupSegment>> asideSegments)
  {
    this.shape = shape;
    this.serpentineSegments = serpentineSegments;
    this.asideSegments = asideSegments;
  }

  /** The service with lines. */
  public Element3DHolder getShape()
  {
    return shape;
  }
}
