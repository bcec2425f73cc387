/*
 * Spherical geometry helpers built on OpenMap's Geo, Intersection, GreatCircle and Length classes,
 * plus Mercator and meter/radian conversions. The segment routines rest on two helpers:
 * crossPoint, which drops a point onto the great circle through two others, and isOnArc, which
 * tests whether a point lies on the shorter arc between two others. nearestPointOnSegment,
 * GreatCirclePath.intersectionDistance and offsetAlong combine these to test or clamp their
 * answers against a segment.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Point;
import com.miremex.engine.gis.BasicGISUtils;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoArray;
import com.bbn.openmap.geo.Intersection;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;

/**
 * @exclude
 */
public class GeoMath {

    private GeoMath() {
    }

    /**
     * Polygon from a flat array of coordinate pairs; contains builds its query Geo with the same
     * argument order as the pairs, so both must follow one convention.
     */
    public static class Polygon {
        private final GeoArray polygon;

        public Polygon(double[] lonlat) {
            polygon = GeoArray.Double.createFromLatLonDegrees(lonlat);
        }


        /**
         * Delegates to OpenMap's point-in-polygon test on the sphere.
         */
        public boolean contains(double lonDeg, double latDeg) {
            return Intersection.isPointInPolygon(new Geo(lonDeg, latDeg), polygon);
        }

    }

    /**
     * Great-circle path from begin to end, both fixed at construction; the offset and intersection
     * methods test their answers against the arc between them.
     */
    public static class GreatCirclePath {

        private Geo begin, end;

        public GreatCirclePath(double beginLonDeg, double beginLatDeg, double endLonDeg, double endLatDeg) {
            begin = new Geo(beginLonDeg, beginLatDeg);
            end = new Geo(endLonDeg, endLatDeg);
        }

        /**
         * Distance from the origin, along the great circle towards direction, to where it meets
         * the segment, with the meeting point written to result (created when null). Returns 0
         * when the origin lies on the segment, an endpoint distance in meters when the origin lies
         * on the segment's own great circle, and -1 when the crossing falls outside the arc from
         * begin to end; result then still holds the nearest segment point computed first.
         */
        public double intersectionDistance(double segLon0, double segLat0, double segLon1, double segLat1,
                                           double originLonDeg, double originLatDeg,
                                           double directionLonDeg, double directionLatDeg, Point result) {
            if (result == null) {
                result = new Point();
            }

            // result doubles as the buffer here, so nearest and result are the same object.
            Point nearest = nearestPointOnSegment(result, segLon0, segLat0,
                    segLon1, segLat1, originLonDeg, originLatDeg);

            final double distanceToSegment = BasicGISUtils.getDistanceGIS(nearest.x, nearest.y, originLonDeg, originLatDeg);
            // The origin touches the segment, so the answer is the origin itself at distance zero.
            if (distanceToSegment <= 1e-30) {
                result.setLocation(originLonDeg, originLatDeg);
                return 0;
            }

            Geo isec = Intersection.getIntersectionGeo(originLonDeg, originLatDeg, directionLonDeg, directionLatDeg,
                    segLon0, segLat0, segLon1, segLat1);

            // The on-arc checks below use this path's begin and end, not the segment endpoints.
            Geo mid = begin;
            // A NaN component means Intersection gave no usable crossing point; the fallback
            // projects the origin onto the segment's great circle instead.
            if (Double.isNaN(isec.x()) || Double.isNaN(isec.y()) || Double.isNaN(isec.z())) {
                Geo origin = new Geo(originLonDeg, originLatDeg);

                isec = crossPoint(new Geo(segLon0, segLat0), new Geo(segLon1, segLat1), origin);

                // The origin lies on the segment's great circle (or at the antipode of its
                // projection).
                if ((Geo.distance(origin, isec) <= 1e-15) ||
                        (Geo.distance(origin, isec.antipode()) <= 1e-15)) {

                    // Origin outside the path arc: the segment endpoint at the smaller distance is
                    // chosen.
                    if(!isOnArc(mid, end, origin)) {
                        double a = BasicGISUtils.getSphericalDistance(originLonDeg, originLatDeg, segLon0, segLat0);
                        double b = BasicGISUtils.getSphericalDistance(originLonDeg, originLatDeg, segLon1, segLat1);

                        Geo direction = new Geo(directionLonDeg, directionLatDeg);
                        double anga = Geo.angle(direction, origin, mid);
                        // A nonzero angle between direction and begin, seen from the origin, makes
                        // both distances count the other way round the circle; e.g. 0.5 rad
                        // becomes 2π − 0.5 ≈ 5.78 rad.
                        if (anga != 0) {
                            a = 2.0 * Math.PI - a;
                            b = 2.0 * Math.PI - b;
                        }

                        // Ties go to the second endpoint because the comparison is strict.
                        if (a < b) {
                            result.setLocation(segLon0, segLat0);
                            return radiansToMeters(a);
                        } else {
                            result.setLocation(segLon1, segLat1);
                            return radiansToMeters(b);
                        }

                    } else {
                        result.setLocation(originLonDeg, originLatDeg);
                        return 0;
                    }
                }

            }

            // Only a crossing on the arc from begin to end counts; its distance is computed by
            // getDistanceGIS from the same coordinates stored in result.
            if (isOnArc(mid, end, isec)) {
                result.setLocation(isec.getLatitude(), isec.getLongitude());
                return BasicGISUtils.getDistanceGIS(originLonDeg, originLatDeg, isec.getLatitude(), isec.getLongitude());
            }
            return -1;
        }

        /**
         * Moves from begin by a distance in radians along a bearing in radians and writes the
         * landing point to result, pulled back onto the begin–end arc when needed.
         */
        public void offsetAlong(double distanceRadians, double bearingRadians, Point result) {
            Geo location = begin.offset(distanceRadians, bearingRadians);

            // Already on the arc, so the offset point is used as is.
            if (isOnArc(begin, end, location)) {
                result.setLocation(location.getLatitude(), location.getLongitude());
                return;
            }

            // Otherwise the point is projected onto the path's great circle.
            Geo cross = crossPoint(begin, end, location);
            if (isOnArc(begin, end, cross)) {
                result.setLocation(cross.getLatitude(), cross.getLongitude());
            } else {
                // offset was too big. setting to endPoint:
                result.setLocation(end.getLatitude(), end.getLongitude());
            }

        }

    }

    /**
     * Builds a projection centred on the given point with the given scale and a view of width by
     * height pixels (fractions cut off by the int cast), inverse-projects the corners (0, height)
     * and (width, 0), and returns each as Y then X.
     */
    public static double[] boundingBox(double lonDeg, double latDeg, double widthMeters,
                                       double heightMeters, double scaleMeters) {
        Projection pr = BasicGISUtils.makeProjection(lonDeg, latDeg, scaleMeters, (int) widthMeters, (int) heightMeters);
        Point2D tl = pr.inverse(0, heightMeters);
        Point2D br = pr.inverse(widthMeters, 0);
        return new double[]{tl.getY(), tl.getX(), br.getY(), br.getX()};
    }


    /**
     * Flattens points into alternating latitude/longitude values; e.g. two points give [lat0,
     * lon0, lat1, lon1], and no points give an empty array.
     */
    public static double[] toLatLonArray(Point... points) {
        double[] latlon = new double[2 * points.length];
        for (int i = 0; i < points.length; i++) {
            latlon[2 * i] = points[i].getLatitude();
            latlon[2 * i + 1] = points[i].getLongitude();
        }
        return latlon;
    }

    /**
     * Point upDeg degrees of arc from start towards end, clamped at end: with upDeg 10 (≈0.175
     * rad) and a start–end distance of 0.1 rad, the distance used is 0.1.
     */
    public static Point2D pointAtDistance(double startLonDeg, double startLatDeg, double endLonDeg,
                                          double endLatDeg, double upDeg) {
        double r = BasicGISUtils.getSphericalDistance(startLonDeg, startLatDeg, endLonDeg, endLatDeg);
        return GreatCircle.pointAtDistanceBetweenPoints(startLonDeg, startLatDeg, endLonDeg, endLatDeg,
                Math.min(Math.toRadians(upDeg), r), -1);
    }

    /**
     * Subtracts π/2 and wraps once by 2π when the result drops below −π; e.g. 0 gives −π/2, and
     * −3π/4 gives −5π/4, wrapped to 3π/4.
     */
    public static double shiftAngle(double angleRadians) {
        angleRadians += -0.5 * Math.PI;
        if (angleRadians < -Math.PI)
            angleRadians += 2.0 * Math.PI;
        return angleRadians;
    }

    /**
     * Finds the nearest point on a polyline segment
     * @param buf buffer, if provided (may be null), the function may use it to store result
     * @param x0 first coordinate of the line start point
     * @param y0 second coordinate of the line start point
     * @param x1 first coordinate of the line end point
     * @param y1 second coordinate of the line end point
     * @param pLon first coordinate of the point
     * @param pLat second coordinate of the point
     * @return Point with coordinates of the nearest point on the line segment. The point is identical to buf, if
     * it was provided
     */
    final public static Point nearestPointOnSegment(Point buf, double x0, double y0, double x1, double y1,
                                                    double pLon, double pLat) {
        // Reuses buf when given, so the caller's object is overwritten.
        Point ret = buf != null ? buf : new Point();

        Geo linePointBegin = new Geo(x0, y0);
        Geo linePointEnd = new Geo(x1, y1);
        Geo point = new Geo(pLon, pLat);

        // Projection of the point onto the great circle through the segment endpoints.
        Geo cross = crossPoint(linePointBegin, linePointEnd, point);

        if (isOnArc(linePointBegin, linePointEnd, cross)) {
            double x = cross.getLatitude();
            double y = cross.getLongitude();
            if (BasicGISUtils.getSphericalDistance(pLon, pLat, x, y) == 0)
                ret.setLocation(pLon, pLat); // to avoid any numeric errors
            else
                ret.setLocation(x, y);
        } else {
            // The great circle has two candidate feet, the projection and its antipode; the
            // antipode is tried when the projection misses the arc.
            Geo crossAntipode = cross.antipode();
            if (isOnArc(linePointBegin, linePointEnd, crossAntipode)) {
                ret.setLocation(crossAntipode.getLatitude(), crossAntipode.getLongitude());
            } else {
                // Neither foot is on the arc, so the nearer endpoint wins; on a tie the second
                // endpoint is chosen because the comparison is strict.
                if (BasicGISUtils.getSphericalDistance(x0, y0, pLon, pLat) <
                        BasicGISUtils.getSphericalDistance(x1, y1, pLon, pLat)) {
                    ret.setLocation(x0, y0);
                } else {
                    ret.setLocation(x1, y1);
                }
            }
        }
        return ret;
    }

    /**
     * A point is on the shorter arc when its distances to both ends add up to the arc length
     * within 1e-15 radians; e.g. ends 0.3 rad apart and a point 0.1 and 0.2 rad from them passes,
     * while 0.1 and 0.4 fails.
     */
    public static boolean isOnArc(Geo p1, Geo p2, Geo p) {
        return Math.abs(p1.distance(p) + p2.distance(p) - p1.distance(p2)) < 1e-15;
    }

    /**
     * cross is the normal of the great circle through point1 and point2; crossing it with point
     * gives the normal of the circle through point perpendicular to the first, and crossing that
     * with cross again gives the point on the first circle nearest to point.
     */
    final public static Geo crossPoint(Geo point1, Geo point2, Geo point) {
        Geo cross = point1.crossNormalize(point2);
        return cross.crossNormalize(point).crossNormalize(cross, cross);

    }

    /**
     * Both conversions use OpenMap's Length.METER and its Earth-radius model.
     */
    public static double metersToRadians(double meters) {
        return Length.METER.toRadians(meters);
    }

    public static double radiansToMeters(double radians) {
        return Length.METER.fromRadians(radians);
    }

    /**
     * Spherical Mercator ordinate ln(tan((lat + 90°)/2)); lat 0 gives ln(tan 45°) = 0, and lat −90
     * gives ln 0, i.e. negative infinity.
     */
    public static double latToMercatorY(double latDegrees) {
        return Math.log(Math.tan(Math.toRadians((latDegrees + 90) / 2.0)));
    }

    /**
     * Inverse of latToMercatorY: y = 0 gives 2·atan(1) = 90°, minus 90, so 0.
     */
    public static double mercatorYToLat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y))) - 90;
    }

    public static double distanceBetween(double lon1Deg, double lat1Deg) {
        return MathUtils.distanceBetween(lon1Deg, lat1Deg);
    }
}
