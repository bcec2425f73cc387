package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.MarkupSegment;

/**
 * Builds the mesh of one markup segment: the segment, its half width (x), its height (y) and how
 * far it is raised (z).
 */
public abstract class SegmentParams extends GeometryBuilder
{
  MarkupSegment segment;
  float x;
  float y;
  float z;

  /** The segment to build next and its sizes. */
  public void set(MarkupSegment segment, double x, double y, double z)
  {
    this.segment = segment;
    this.x = (float) x;
    this.y = (float) y;
    this.z = (float) z;
  }
}
