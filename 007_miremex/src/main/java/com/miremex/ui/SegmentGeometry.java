package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.List;

/**
 * Places along the center line of a path-like element, measured from its start.
 */
public final class SegmentGeometry {

  private SegmentGeometry() {
  }

  /**
   * @return the length of the element's center line
   */
  public static double getLength(ISegmentModel element) {
    double length = 0;
    for (PathSegment segment : element.<PathSegment>getSegments()) {
      length += segment.getLength();
    }
    return length;
  }

  /**
   * Puts into the point the place at the distance along the element (in the element's container:
   * its location added), kept between its ends, and returns it.
   */
  public static GPrecisionPoint getPointAtOffset(ISegmentModel element, GPrecisionPoint out, double offset) {
    List<PathSegment> segments = element.getSegments();
    double remaining = Math.max(0, offset);
    for (int i = 0; i < segments.size(); i++) {
      PathSegment segment = segments.get(i);
      double length = segment.getLength();
      if (remaining <= length || i == segments.size() - 1) {
        GPrecisionPoint p = pointOn(segment, Math.min(remaining, length));
        return out.setPreciseLocation(p.preciseX() + element.getX(), p.preciseY() + element.getY());
      }
      remaining -= length;
    }
    return out.setPreciseLocation(element.getX(), element.getY());
  }

  /**
   * @return a point a little further along the element than the distance (mirrored ahead at its
   *         end), giving the element's direction there
   */
  public static GPrecisionPoint getDirectionPoint(ISegmentModel element, double offset, double step) {
    GPrecisionPoint here = getPointAtOffset(element, new GPrecisionPoint(), offset);
    if (offset + step <= getLength(element)) {
      return getPointAtOffset(element, new GPrecisionPoint(), offset + step);
    }
    GPrecisionPoint behind = getPointAtOffset(element, new GPrecisionPoint(), offset - step);
    return new GPrecisionPoint(2 * here.preciseX() - behind.preciseX(), 2 * here.preciseY() - behind.preciseY());
  }

  private static GPrecisionPoint pointOn(PathSegment segment, double distance) {
    if (segment instanceof ArcSegment) {
      ArcSegment arcs = (ArcSegment) segment;
      ArcGeometry arc = arcs.getFirstArc();
      if (distance > arc.getLength()) {
        distance -= arc.getLength();
        arc = arcs.getSecondArc();
      }
      if (arc.radius > 0) {
        double angle = arc.startAngle + Math.signum(arc.angleExtent) * Math.toDegrees(distance / arc.radius);
        return new GPrecisionPoint(arc.pointX(angle), arc.pointY(angle));
      }
      return new GPrecisionPoint(arc.centerX, arc.centerY);
    }
    GPrecisionPoint start = segment.getStart();
    GPrecisionPoint end = segment.getEnd();
    double length = segment.getLength();
    double t = length > 0 ? distance / length : 0;
    return new GPrecisionPoint(start.preciseX() + t * (end.preciseX() - start.preciseX()), start.preciseY() + t * (end.preciseY() - start.preciseY()));
  }
}
