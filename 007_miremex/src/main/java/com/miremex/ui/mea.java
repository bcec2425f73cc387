package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;

/**
 * Places along a conveyor's center line, measured from its start (in the conveyor's container).
 */
public final class mea {

  /** How far ahead of a place the point giving the conveyor's direction there lies. */
  private static final double STEP = 1.0;

  private mea() {
  }

  /**
   * Puts into the point the place at the distance along the conveyor, kept between its ends.
   */
  public static GPrecisionPoint d(Conveyor conveyor, GPrecisionPoint out, double offset) {
    return SegmentGeometry.getPointAtOffset(conveyor, out, offset);
  }

  /**
   * @return a point a little further along the conveyor than the distance, giving its direction there
   */
  public static GPrecisionPoint d(Conveyor conveyor, double offset) {
    return SegmentGeometry.getDirectionPoint(conveyor, offset, STEP);
  }
}
