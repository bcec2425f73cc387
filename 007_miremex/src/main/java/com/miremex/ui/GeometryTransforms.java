package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;

/**
 * Moves of points and point lists.
 */
public final class GeometryTransforms {

  private GeometryTransforms() {
  }

  /**
   * Moves the point in place sideways to the direction from it to the reference point: a positive
   * shift to the right (seen along that direction, y growing downwards), a negative one to the left.
   * A reference at the point itself leaves it.
   */
  public static GPrecisionPoint shiftPerpendicular(GPrecisionPoint point, OMPoint reference, double shift) {
    GVector normal = GeometryHelper.createVector(point, reference, 1);
    return GeometryHelper.moveAlong(point, normal, shift);
  }

  /**
   * Moves every point of the list by the vector from the origin to the given point.
   */
  public static void translate(GPointList<?> points, OMPoint delta) {
    GPrecisionPoint p = new GPrecisionPoint();
    for (int i = 0; i < points.size(); i++) {
      points.get(p, i);
      p.translate(delta.preciseX(), delta.preciseY());
      points.setPoint(p, i);
    }
  }
}
