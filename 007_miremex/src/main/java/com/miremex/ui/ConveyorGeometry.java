package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;

/**
 * Directions along a conveyor's center line, at distances measured from its start.
 */
public final class ConveyorGeometry {

  /** How far ahead of a place the point giving the conveyor's direction there lies. */
  private static final double STEP = 1.0;

  private ConveyorGeometry() {
  }

  /**
   * @return a point a little further along the conveyor than the distance, giving its direction there
   */
  public static GPrecisionPoint getDirectionPoint(Conveyor conveyor, double offset) {
    return SegmentGeometry.getDirectionPoint(conveyor, offset, STEP);
  }
}
