package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import java.util.Objects;

public class GeometryUtils {
  /**
   * Calculates length of vector [<code>x</code>, <code>y</code>].
   *
   */
  public static final double getLength(double x, double y) {
    // For example, (3, 4) gives 5.
    return Math.sqrt(x * x + y * y);
  }

  /**
   * Calculates distance between two points.
   */
  public static double getDistance(double x1, double y1, double x2, double y2) {
    // The differences are squared, so the order of the points does not matter.
    double dx = x1 - x2;
    double dy = y1 - y2;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Calculates distance between two points. In case when both are 3D-points, the operation will be
   * 3D.
   */
  public static double getDistance(OMPoint p1, OMPoint p2) {
    // in 3D mode use 3D euclidean distance
    if (p1 instanceof OMPoint3D &&
        p2 instanceof OMPoint3D) {
      // Both points must be 3D. If only one is 3D, z is ignored and the 2D distance is used.
      return getDistance((OMPoint3D) p1, (OMPoint3D) p2);
    }
    // in 2D mode use 2D distance
    double dx = p1.preciseX() - p2.preciseX();
    double dy = p1.preciseY() - p2.preciseY();
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Calculates euclidean distance between two 3D-point objects.
   */
  public static double getDistance(OMPoint3D p1, OMPoint3D p2) {
    // in 3D mode use 3D euclidean distance
    double dx = p1.getX() - p2.getX();
    double dy = p1.getY() - p2.getY();
    double dz = p1.getZ() - p2.getZ();
    // For example, (0, 0, 0) and (1, 2, 2) give 3.
    return Math.sqrt(dx * dx + dy * dy + dz * dz);
  }

  /**
   * Returns bounds of the path.<br>
   * NOTE: for {@link GPrecisionPointList}, {@link #getPreciseBounds(OMPointList)} is preferred.
   * @see #getPreciseBounds(OMPointList)
   */
  public static OMRectangle getBounds(OMPointList<?> pts) {
    // Throws ClassCastException if pts is not a GPointList.
    return ((GPointList) pts).getBounds();
  }

  /**
   * Returns precise bounds of the path for GPrecisionPointList. For other point lists this method
   * is just a wrapper for {@link GeometryUtils#getBounds(OMPointList)} which returns integer bounds.
   */
  public static GPrecisionRectangle getPreciseBounds(OMPointList<?> pts) {
    if (pts instanceof GPrecisionPointList) {
      return ((GPrecisionPointList) pts).getPreciseBounds();
    } else {
      // Point lists without precision give integer bounds, which are widened into a precise
      // rectangle.
      return new GPrecisionRectangle(getBounds(pts));
    }
  }

  /**
   * Null-tolerant: two nulls are equal, and a single null is unequal.
   */
  public static boolean equals(OMPoint p1, OMPoint p2) {
    // delegate to #equals() of the points
    return Objects.equals(p1, p2);
  }

  /**
   * Despite the parameter name, pDelta's coordinates become p's absolute position. Only OMPoint2D
   * keeps the fractional parts.
   */
  public static void setLocation(OMPoint p, OMPoint pDelta) {
    if (p instanceof OMPoint2D) {
      ((OMPoint2D) p).setX(pDelta.preciseX());
      ((OMPoint2D) p).setY(pDelta.preciseY());
    } else {
      p.setX(pDelta.getXInt());
      p.setY(pDelta.getYInt());
    }
  }

  /**
   * For an OMPoint2D, (1.5, 2) moved by (0.25, 1) gives (1.75, 3). Other points add integer
   * coordinates, so fractions in either point are lost.
   */
  public static void translate(OMPoint p, OMPoint pDelta) {
    if (p instanceof OMPoint2D) {
      ((OMPoint2D) p).setX(((OMPoint2D) p).getX() + pDelta.preciseX());
      ((OMPoint2D) p).setY(((OMPoint2D) p).getY() + pDelta.preciseY());
    } else {
      p.setX(p.getXInt() + pDelta.getXInt());
      p.setY(p.getYInt() + pDelta.getYInt());
    }
  }
}
