/*
 * A straight path piece between two points; its length is their distance, and reversing swaps
 * them.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * A straight piece of a path.
 */
public class LineSegment implements PathSegment, LineSegmentModel {

  private final GPrecisionPoint start;
  private final GPrecisionPoint end;

  public LineSegment(GPrecisionPoint start, GPrecisionPoint end) {
    // The points are copied because SegmentFactory reuses the same point objects for every piece,
    // so without copies each segment would change as later pieces are built.
    this.start = new GPrecisionPoint(start);
    this.end = new GPrecisionPoint(end);
  }

  @Override
  public GPrecisionPoint getStart() {
    return start;
  }

  @Override
  public GPrecisionPoint getEnd() {
    return end;
  }

  @Override
  public double getLength() {
    return start.getDistance(end);
  }

  @Override
  public LineSegment reversed() {
    return new LineSegment(end, start);
  }

  @Override
  public String toString() {
    return "LineSegment(" + start + " - " + end + ")";
  }
}
