/*
 * Static 2D helpers on MPoint: a side-of-line sign, triangle and polygon containment, centroids, a
 * point along a line, and segment intersection through GeometryUtils.
 */
package com.miremex.engine.internal.mesh;

import com.miremex.engine.Utilities;
import com.miremex.engine.graph.algorithms.GeometryUtils;

import java.util.List;

public class MUtilities {
  public final static boolean DEBUG = false;

  /**
   * Cross product of p−b and a−b, whose sign gives p's side of line ab; for example a=(0,0),
   * b=(1,0), p=(0,1) gives 0−(−1)=1.
   */
  public static double sign(double px, double py, double ax, double ay, double bx, double by) {
    return (px - bx) * (ay - by) - (ax - bx) * (py - by);
  }

  /**
   * True when all three signs agree, so either winding works; a zero sign counts as non-negative.
   */
  public static boolean isInTriangle(MPoint a, MPoint b, MPoint c, double px, double py) {
    boolean b1, b2, b3;

    b1 = sign(px, py, a.getX(), a.getY(), b.getX(), b.getY()) < 0.0f;
    b2 = sign(px, py, b.getX(), b.getY(), c.getX(), c.getY()) < 0.0f;
    b3 = sign(px, py, c.getX(), c.getY(), a.getX(), a.getY()) < 0.0f;

    return ((b1 == b2) && (b2 == b3));
  }

  public static double getDistance(MPoint p1, MPoint p2) {
    return Utilities.getDistance(p1.getX(), p1.getY(), p2.getX(), p2.getY());
  }

  /**
   * Scales p2−p1 by offset over their distance, so an offset equal to that distance lands on p2;
   * the points must differ.
   */
  public static MPoint getLinePointByOffset(MPoint p1, MPoint p2, double offset) {
    double distance = getDistance(p1, p2);
    double x = (p2.getX() - p1.getX()) / distance;
    double y = (p2.getY() - p1.getY()) / distance;
    return new MPoint(p1.getX() + x * offset, p1.getY() + y * offset);
  }

  public static MPoint getTriangleCentroid(MPoint a, MPoint b, MPoint c) {
    double x = (a.x + b.x + c.x) / 3;
    double y = (a.y + b.y + c.y) / 3;
    return new MPoint(x, y);
  }

  public static MPoint getPolygonCentroid(List<MPoint> contour) {
    // special case for triangle
    if (contour.size() == 3) {
      return getTriangleCentroid(contour.get(0), contour.get(1), contour.get(2));
    }

    // else standard algo for simple polygon
    MPoint centroid = new MPoint();
    // Shoelace sums, closed by the last-to-first edge below; the square (0,0),(2,0),(2,2),(0,2)
    // gives area 4 and centroid (24/24, 24/24) = (1,1).
    double area = 0;
    double tau = 0;
    MPoint p1 = contour.get(0);
    MPoint p2 = p1;
    for (int i = 0; i < contour.size() - 1; i++) {
      p1 = contour.get(i);
      p2 = contour.get(i + 1);
      tau = p1.getX() * p2.getY() - p2.getX() * p1.getY();
      area += tau;
      centroid.x += (p1.getX() + p2.getX()) * tau;
      centroid.y += (p1.getY() + p2.getY()) * tau;
    }

    p1 = p2;
    p2 = contour.get(0);
    tau = p1.getX() * p2.getY() - p2.getX() * p1.getY();
    area += tau;
    centroid.x += (p1.getX() + p2.getX()) * tau;
    centroid.y += (p1.getY() + p2.getY()) * tau;

    // The sign of the area cancels, so either winding works; a zero area divides by zero.
    area *= 0.5f;
    centroid.x /= (6 * area);
    centroid.y /= (6 * area);
    return centroid;
  }

  public static boolean isInPolygon(List<MPoint> contour, double x, double y) {
    if (contour.size() < 3)
      return false;

    boolean inside = false;
    MPoint p1, p2;

    MPoint pOld = contour.get(contour.size() - 1);
    MPoint pNew;
    for (int i = 0; i < contour.size(); i++) {
      pNew = contour.get(i);
      if (pNew.getX() > pOld.getX()) {
        p1 = pOld;
        p2 = pNew;
      } else {
        p1 = pNew;
        p2 = pOld;
      }

      // Half-open x test: a shared vertex counts once, vertical edges never count, and p1 is the
      // left end.
      if ((pNew.getX() < x) == (x <= pOld.getX())) {
        // Point below the edge at x: each such crossing flips inside, so an odd count means
        // inside.
        if ((y - p1.getY()) * (p2.getX() - p1.getX()) < (p2.getY() - p1.getY()) * (x - p1.getX())) {
          inside = !inside;
        }
      }
      pOld = pNew;
    }
    return inside;
  }

  public static MPoint intersect(MPoint p11, MPoint p12, MPoint p21, MPoint p22) {
    GeometryUtils.Point p = GeometryUtils.intersectionSegments(
        p11.getX(), p11.getY(), p12.getX(), p12.getY(),
        p21.getX(), p21.getY(), p22.getX(), p22.getY(), false);
    return new MPoint(p.getX(), p.getY());
  }

}
