package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the point list of a curved element into path pieces. The list holds three points per
 * vertex: the vertex, the control point the curve arrives from and the control point it leaves
 * towards. Between two vertices whose control points both sit on the vertices the piece is a
 * straight line; otherwise it is a pair of arcs (a biarc) leaving and arriving along the control
 * points' directions.
 */
public final class SegmentFactory {

  private SegmentFactory() {
  }

  public static List<PathSegment> createSegments(GPointList<?> points) {
    List<PathSegment> result = new ArrayList<>();
    int vertices = points.size() / 3;
    GPrecisionPoint p0 = new GPrecisionPoint();
    GPrecisionPoint out0 = new GPrecisionPoint();
    GPrecisionPoint p1 = new GPrecisionPoint();
    GPrecisionPoint in1 = new GPrecisionPoint();
    for (int i = 0; i + 1 < vertices; i++) {
      points.get(p0, 3 * i);
      points.get(out0, 3 * i + 2);
      points.get(p1, 3 * (i + 1));
      points.get(in1, 3 * (i + 1) + 1);
      result.add(createSegment(p0, out0, in1, p1));
    }
    return result;
  }

  /**
   * @return the pieces in the opposite order, each run the other way
   */
  public static List<PathSegment> reverseSegments(List<PathSegment> segments) {
    List<PathSegment> result = new ArrayList<>(segments.size());
    for (PathSegment segment : segments) {
      result.add(segment.reversed());
    }
    Collections.reverse(result);
    return result;
  }

  private static PathSegment createSegment(GPrecisionPoint p0, GPrecisionPoint out0, GPrecisionPoint in1, GPrecisionPoint p1) {
    boolean straightStart = GeometryHelper.isZero(p0.getDistance(out0));
    boolean straightEnd = GeometryHelper.isZero(in1.getDistance(p1));
    if (straightStart && straightEnd || GeometryHelper.isZero(p0.getDistance(p1))) {
      return new LineSegment(p0, p1);
    }
    // work with y growing upwards, where angles run counter-clockwise
    double cx = p1.preciseX() - p0.preciseX(), cy = -(p1.preciseY() - p0.preciseY());
    double chord = Math.hypot(cx, cy);
    double[] t0 = straightStart ? new double[] {cx / chord, cy / chord} : unit(out0.preciseX() - p0.preciseX(), -(out0.preciseY() - p0.preciseY()));
    double[] t1 = straightEnd ? new double[] {cx / chord, cy / chord} : unit(p1.preciseX() - in1.preciseX(), -(p1.preciseY() - in1.preciseY()));
    if (Math.abs(cross(t0, cx, cy)) < GeometryHelper.EPSILON * chord && Math.abs(cross(t1, cx, cy)) < GeometryHelper.EPSILON * chord
        && t0[0] * cx + t0[1] * cy > 0) {
      return new LineSegment(p0, p1);
    }
    double x0 = p0.preciseX(), y0 = -p0.preciseY(), x1 = p1.preciseX(), y1 = -p1.preciseY();
    // the joint of the two arcs, with equal tangent lengths d at both ends
    double vt = cx * (t0[0] + t1[0]) + cy * (t0[1] + t1[1]);
    double a = 2 * (1 - (t0[0] * t1[0] + t0[1] * t1[1]));
    double d;
    if (GeometryHelper.isZero(a)) {
      double vt1 = cx * t1[0] + cy * t1[1];
      d = GeometryHelper.isZero(vt1) ? chord / 2 : chord * chord / (4 * vt1);
    } else {
      d = (-vt + Math.sqrt(vt * vt + a * chord * chord)) / a;
    }
    double jx = (x0 + d * t0[0] + x1 - d * t1[0]) / 2;
    double jy = (y0 + d * t0[1] + y1 - d * t1[1]) / 2;
    ArcGeometry first = arc(x0, y0, t0, jx, jy);
    ArcGeometry second = arc(x1, y1, new double[] {-t1[0], -t1[1]}, jx, jy).reversed();
    return new ArcSegment(first, second);
  }

  /**
   * The arc leaving (x, y) along the unit tangent t and reaching (qx, qy); y grows upwards, the
   * result is in screen coordinates. A straight run gives an arc of zero radius.
   */
  private static ArcGeometry arc(double x, double y, double[] t, double qx, double qy) {
    double nx = -t[1], ny = t[0];
    double dx = qx - x, dy = qy - y;
    double denominator = 2 * (nx * dx + ny * dy);
    if (GeometryHelper.isZero(denominator)) {
      return new ArcGeometry(x, -y, 0, 0, 0);
    }
    double r = (dx * dx + dy * dy) / denominator;
    double centerX = x + nx * r, centerY = y + ny * r;
    double a0 = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    double a1 = Math.toDegrees(Math.atan2(qy - centerY, qx - centerX));
    double extent = r > 0 ? positive(a1 - a0) : -positive(a0 - a1);
    return new ArcGeometry(centerX, -centerY, Math.abs(r), a0, extent);
  }

  private static double positive(double angle) {
    double a = angle % 360;
    return a < 0 ? a + 360 : a;
  }

  private static double cross(double[] t, double x, double y) {
    return t[0] * y - t[1] * x;
  }

  private static double[] unit(double x, double y) {
    double l = Math.hypot(x, y);
    return new double[] {x / l, y / l};
  }
}
