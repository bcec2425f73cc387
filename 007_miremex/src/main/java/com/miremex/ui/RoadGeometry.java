package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;

import java.util.List;

/**
 * Places along a road: distances are measured along its center line from its start.
 */
public final class RoadGeometry {

  /** How far ahead of a place on the road the point giving the road's direction there lies. */
  private static final double REFERENCE_STEP = 1.0;

  private RoadGeometry() {
  }

  /**
   * @return the length of the road's center line
   */
  public static double getLength(OMRoad road) {
    double length = 0;
    for (PathSegment segment : road.getSegments()) {
      length += segment.getLength();
    }
    return length;
  }

  /**
   * Puts into the point the place at the distance along the road (absolute: the road's location
   * added), kept between the road's ends.
   */
  public static GPrecisionPoint locate(OMRoad road, GPrecisionPoint point, double offset) {
    List<PathSegment> segments = road.getSegments();
    double remaining = Math.max(0, offset);
    GPrecisionPoint p = null;
    for (PathSegment segment : segments) {
      double length = segment.getLength();
      if (remaining <= length || segment == segments.get(segments.size() - 1)) {
        p = pointOn(segment, Math.min(remaining, length));
        break;
      }
      remaining -= length;
    }
    if (p == null) {
      p = new GPrecisionPoint();
    }
    return point.setPreciseLocation(p.preciseX() + road.getX(), p.preciseY() + road.getY());
  }

  /**
   * @return a point a little further along the road than the distance (before it at the road's
   *         end), giving the road's direction there
   */
  public static GPrecisionPoint getReferencePoint(OMRoad road, double offset) {
    double length = getLength(road);
    double at = offset + REFERENCE_STEP <= length ? offset + REFERENCE_STEP : offset - REFERENCE_STEP;
    GPrecisionPoint reference = locate(road, new GPrecisionPoint(), at);
    if (at < offset) {
      // behind the place: mirror it ahead, so the direction stays the road's
      GPrecisionPoint here = locate(road, new GPrecisionPoint(), offset);
      reference.setPreciseLocation(2 * here.preciseX() - reference.preciseX(), 2 * here.preciseY() - reference.preciseY());
    }
    return reference;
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
