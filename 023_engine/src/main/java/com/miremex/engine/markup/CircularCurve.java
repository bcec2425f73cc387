/*
 * Builds a path of line and arc segments through startDrawing, lineTo and arcTo, each allowed only
 * before the curve is initialized, then answers queries on the finished curve: points at an
 * offset, the nearest point, SVG strings, a 3D point path, a Java2D path and its bounds. Most
 * query methods check initialization first. The 3D path, 2D path and bounds are built on first
 * request and kept in transient fields, so later calls reuse them and they are not serialized.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Base implementation of a curve made of circle arcs and line segments.
 */
@MireMexInternalAPI
public abstract class CircularCurve extends AbstractNetworkCurve<MarkupSegment> {
  private static final long serialVersionUID = 4318663022525303660L;

  private transient Path3D path3D = null;
  private transient Path2D path2D;
  private transient Rectangle2D bounds;

  public CircularCurve() {
  }
  
  public void startDrawing(double x, double y, double z) {
    // Rejected once the curve is initialized, as are lineTo and arcTo; the Point overloads
    // delegate here and so share the check.
    checkNotInitialized();
    cumulativeLengths = new double[]{x, y, z};
  }

  @Override
  public void startDrawing(Point point) {
    startDrawing(point.x, point.y, point.z);
  }

  public void lineTo(double x, double y, double z) {
    checkNotInitialized();
    MarkupSegmentLine line = new MarkupSegmentLine();
    // The new segment goes through addSegment2 before its end point is set and it is initialized,
    // and is added to segments only after that.
    addSegment2(line);
    line.setEnd(x, y, z);
    line.initialize();
    segments.add(line);
  }

  @Override
  public void lineTo(Point point) {
    lineTo(point.x, point.y, point.z);
  }

  public void arcTo(double x, double y, double z,
                    double radiusX, double radiusY, double xRotationInRadians) {
    checkNotInitialized();
    MarkupSegmentArc arc = new MarkupSegmentArc();
    addSegment2(arc);
    arc.setEnd(x, y, z);
    // Radii and the x-axis rotation in radians are set after the end point, then initialize() runs
    // with both in place.
    arc.setAngles(radiusX, radiusY, xRotationInRadians);
    arc.initialize();
    segments.add(arc);
  }

  public final Point getPointAtOffset(double offset, Point target) {
    // A null target allocates a fresh Point; otherwise the caller's point is filled and returned,
    // so repeated calls can avoid allocation.
    if(target == null) target = new Point();
    pointAtOffset(offset, target);
    return target;
  }

  public double getNearestPoint(double x, double y, double z, Point target) {
    // The z coordinate is wrapped with x and y in a new Point and handled by the overload that
    // takes a Point.
    return getNearestPoint(new Point(x,y,z),target);
  }

  public double getNearestPoint(double x, double y, Point target) {
    checkInitialized();
    // Starts at positive infinity, so with no segments that is the result and target is left
    // unchanged.
    double res = Double.POSITIVE_INFINITY;
    Point tmp = new Point();
    for(MarkupSegment segment : segments) {
      double dist = segment.getNearestPoint(x, y, tmp);
      // Strict comparison keeps the earlier segment on a tie; only the closest segment's point is
      // copied into target.
      if(dist < res) {
        res = dist;
        target.setLocation(tmp);
      }
    }
    return res;
  }

  /** The curve as an SVG path for the browser. */
  public String toSvgPath() {
    checkInitialized();
    return MarkupSegmentUtils.toSvgPath(segments);
  }

  /** The curve's points with their z, for the browser's 3D view. */
  public String toSvgPath3D() {
    checkInitialized();
    return MarkupSegmentUtils.to3dPath(segments);
  }

  public Path3D toPath3D() {
    if(path3D == null) {
      checkInitialized();
      // The base position and z offset are reported as zero, so each point's values carry the
      // segment coordinates directly.
      path3D = new Path3D() {

        @Override
        public double getZOffset() {
          return 0;
        }

        @Override
        public double getX() {
          return 0;
        }

        @Override
        public double getY() {
          return 0;
        }

        @Override
        public double getZ() {
          return 0;
        }

        @Override
        public int getNPoints() {
          // One point per segment start plus the end of the last segment: three segments give four
          // points, and n = 3 reads the end of segment 2.
          return segments.size() + 1;
        }

        @Override
        public double getPointDx(int n) {
          return n < segments.size() ? segments.get(n).getStartX() : segments.get(segments.size() - 1).getEndX();
        }

        @Override
        public double getPointDy(int n) {
          return n < segments.size() ? segments.get(n).getStartY() : segments.get(segments.size() - 1).getEndY();
        }

        @Override
        public double getPointDz(int n) {
          return n < segments.size() ? segments.get(n).getStartZ() : segments.get(segments.size() - 1).getEndZ();
        }
      };
    }
    return path3D;
  }

  public Path2D getPath2D() {
    Path2D path = path2D;
    if(path == null) {
      checkInitialized();
      // Even-odd winding with float precision; the first segment's start becomes the move-to
      // point, and each segment then appends itself from the current point.
      path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
      if(!segments.isEmpty()) {
        MarkupSegment firstSegment = segments.get(0);
        path.moveTo(firstSegment.getStartX(), firstSegment.getStartY());
      }
      for(MarkupSegment segment : segments) {
        segment.addTo(path);
      }
      path2D = path;
    }
    return path;
  }

  public Rectangle2D getBounds() {
    Rectangle2D r = bounds;
    if(r == null) {
      // Derived from the cached 2D path, so it is computed once and reused on later calls.
      r = getPath2D().getBounds2D();
      bounds = r;
    }
    return r;
  }
}
