package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

/**
 * Plane geometry of points and vectors in diagram coordinates (y grows downwards).
 */
public final class GeometryHelper {

  /** Lengths and products smaller than this count as zero. */
  public static final double EPSILON = 1e-6;

  /** The direction angles are measured from. */
  public static final GVector BASE_DIRECTION = new GVector(1, 0);

  public static final GPrecisionPoint ORIGIN = new GPrecisionPoint(0, 0);

  /** The step of the diagram grid, in pixels. */
  public static final int GRID_SIZE = 10;

  private GeometryHelper() {
  }

  public static boolean isZero(double value) {
    return Math.abs(value) < EPSILON;
  }

  /**
   * @return the unit vector from one point towards another (zero if they coincide)
   */
  public static GVector getUnitVector(OMPoint from, OMPoint to) {
    GVector v = new GVector(from, to);
    double length = v.getLength();
    return isZero(length) ? new GVector(0, 0) : new GVector(v.x / length, v.y / length);
  }

  /**
   * @return the normal of the line from one point to another, on its right side (seen along the
   *         line, y growing downwards), scaled to the given length
   */
  public static GVector createVector(OMPoint from, OMPoint to, double length) {
    GVector d = getUnitVector(from, to);
    return new GVector(-d.y * length, d.x * length);
  }

  /**
   * Scales the vector in place.
   */
  public static GVector scale(GVector v, double factor) {
    v.x *= factor;
    v.y *= factor;
    return v;
  }

  /**
   * Moves the point in place by the vector times the distance, and returns it.
   */
  public static GPrecisionPoint moveAlong(GPrecisionPoint point, GVector direction, double distance) {
    return point.translate(direction.x * distance, direction.y * distance);
  }

  /**
   * @return the angle (degrees, 0 to 360) from one direction to another, counter-clockwise on the
   *         screen
   */
  public static double getAngle(GVector from, GVector to) {
    double a = Math.toDegrees(Math.atan2(-to.y, to.x) - Math.atan2(-from.y, from.x));
    return a < 0 ? a + 360 : a;
  }

  /**
   * @return the dot product of the vectors from {@code c} to {@code a} and from {@code c} to {@code b}
   */
  public static double dotProduct(OMPoint a, OMPoint b, OMPoint c) {
    return (a.preciseX() - c.preciseX()) * (b.preciseX() - c.preciseX())
        + (a.preciseY() - c.preciseY()) * (b.preciseY() - c.preciseY());
  }

  /**
   * @return the point where the line through p1 and p2 crosses the line through p3 and p4, or
   *         null if they are parallel
   */
  public static GPrecisionPoint intersectLines(OMPoint p1, OMPoint p2, OMPoint p3, OMPoint p4) {
    double d1x = p2.preciseX() - p1.preciseX(), d1y = p2.preciseY() - p1.preciseY();
    double d2x = p4.preciseX() - p3.preciseX(), d2y = p4.preciseY() - p3.preciseY();
    double denominator = d1x * d2y - d1y * d2x;
    if (isZero(denominator)) {
      return null;
    }
    double t = ((p3.preciseX() - p1.preciseX()) * d2y - (p3.preciseY() - p1.preciseY()) * d2x) / denominator;
    return new GPrecisionPoint(p1.preciseX() + t * d1x, p1.preciseY() + t * d1y);
  }

  /**
   * Appends copies of the points to the list.
   */
  public static void addPoints(GPointList<?> list, OMPoint[] points) {
    for (OMPoint p : points) {
      list.addPoint(new GPrecisionPoint(p.preciseX(), p.preciseY()));
    }
  }

  /**
   * @return the value rounded to the nearest line of the diagram grid
   */
  public static int snapToGrid(int value) {
    return (int) Math.round((double) value / GRID_SIZE) * GRID_SIZE;
  }

  /**
   * Moves the point (x, y) in place from the frame of the group to the frame the outermost group
   * is in: through each enclosing group, turned by the group's rotation (radians, clockwise on the
   * screen) and moved by its location.
   */
  public static void toAbsoluteCoordinates(double[] point, OMGroup group) {
    for (OMGroup g = group; g != null; g = g.getGroup()) {
      double cos = Math.cos(g.getRotation()), sin = Math.sin(g.getRotation());
      double x = point[0] * cos - point[1] * sin;
      double y = point[0] * sin + point[1] * cos;
      point[0] = x + g.getX();
      point[1] = y + g.getY();
    }
  }
}
