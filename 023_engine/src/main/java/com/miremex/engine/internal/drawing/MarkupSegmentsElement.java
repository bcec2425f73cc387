/*
 * Carries two maps from queue serpentine to markup segments, a primary set and a secondary set,
 * for one presentation element, and the visitor receives both through accept. The maps are stored
 * by reference, not copied, and the fields are public and reassignable.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.QueueSerpentine;

import java.util.List;
import java.util.Map;

public class MarkupSegmentsElement extends PresentationElement {
  public Map<QueueSerpentine, List<MarkupSegment>> primarySegments;
  public Map<QueueSerpentine, List<MarkupSegment>> secondarySegments;

  public MarkupSegmentsElement(Element3DHolder presentation, Map<QueueSerpentine, List<MarkupSegment>> primary, Map<QueueSerpentine, List<MarkupSegment>> secondary) {
    super(presentation);
    this.primarySegments = primary;
    this.secondarySegments = secondary;
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
