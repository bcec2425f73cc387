package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;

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
    return SegmentGeometry.getLength(road);
  }

  /**
   * Puts into the point the place at the distance along the road (the road's location added),
   * kept between the road's ends.
   */
  public static GPrecisionPoint locate(OMRoad road, GPrecisionPoint point, double offset) {
    return SegmentGeometry.getPointAtOffset(road, point, offset);
  }

  /**
   * @return a point a little further along the road than the distance, giving the road's
   *         direction there
   */
  public static GPrecisionPoint getReferencePoint(OMRoad road, double offset) {
    return SegmentGeometry.getDirectionPoint(road, offset, REFERENCE_STEP);
  }
}
