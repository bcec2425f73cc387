/*
 * Models a markup segment between two latitude/longitude points as a great-circle arc, with an
 * optional nominal length that rescales offsets. initialize derives the true geodesic length, the
 * ratio to the nominal length, the start bearing and cached Geo endpoints. The offset, position,
 * ray and pose queries read those values, so it must run once the end points are set. Offsets
 * become points by moving along the start bearing and clamping onto the arc. Distances come back
 * in meters, or as their squares for nearest-point queries.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.bbn.openmap.geo.Geo;

import java.awt.geom.Path2D;

public class GISMarkupSegmentLine extends GISMarkupSegment {
    private static final long serialVersionUID = 8730348091371353008L;

    private double bearing;
    /**
     * Actual length divided by nominal length; it stays 1.0 when no nominal length is given, so
     * offsets are plain geodesic meters.
     */
    double lengthRatio = 1.0;
    private Geo startGeo, endGeo;
    /**
     * Reused as the output buffer of startGeo.offset, so each fillPointAtOffset call avoids
     * allocating a new Geo.
     */
    private Geo offsetGeo = new Geo();
    private Geo projectedGeo;

    public GISMarkupSegmentLine() {
    }

    public GISMarkupSegmentLine(double startLat, double startLon, double endLat, double endLon) {
        super(startLat, startLon, endLat, endLon);
        initialize();
    }

    public GISMarkupSegmentLine(double startLat, double startLon, double endLat, double endLon, double length) {
        super(startLat, startLon, endLat, endLon);
        // Stored before initialize runs, so initialize takes the ratio branch instead of
        // overwriting it.
        this.cachedLength = length;
        initialize();
    }

    /**
     * A line between the end points of the given segment, taking the given nominal length.
     */
    public GISMarkupSegmentLine(GISMarkupSegment segment, double length) {
        this(segment.startX, segment.startY, segment.endX, segment.endY, length);
    }

    @Override
    public void initialize() {
        double actualLength = Utilities.getDistanceGIS(startX, startY, endX, endY);
        // A value of -1 means no nominal length. Otherwise a 1200 m arc with nominal length 1000
        // gets ratio 1.2.
        if (cachedLength == -1)
            cachedLength = actualLength;
        else
            lengthRatio = actualLength / cachedLength;
        bearing = EngineUtils.greatCircleAzimuth(startX, startY, endX, endY);
        startGeo = new Geo(startX, startY);
        endGeo = new Geo(endX, endY);
    }

    public double getDistanceSq(double x, double y) {
        // Passes null because only the distance is wanted here.
        return getNearestPoint(x, y, null);
    }

    @Override
    public double getDistanceSq(Point point) {
        return getNearestPoint(point.x, point.y, null);
    }

    public double getNearestPoint(double x, double y, Point outPoint) {
        // The query point is clamped onto the segment's end coordinates. The geodesic distance to
        // that clamped point is then squared.
        Point clamped = EngineUtils.clampToSegment(outPoint, startX, startY, endX, endY, x, y);
        double d = Utilities.getDistanceGIS(clamped.x, clamped.y, x, y);
        return d * d;
    }

    @Override
    public double getNearestPoint(Point point, Point outPoint) {
        return getNearestPoint(point.x, point.y, outPoint);
    }

    @Override
    public double getOffsetOfPoint(double x, double y) {
        // Divides by the ratio to turn true meters into nominal offset: with ratio 1.2, a point
        // 600 m from the start gives offset 500.
        return Utilities.getDistanceGIS(startX, startY, x, y) / lengthRatio;
    }

    @Override
    public Point getStart(Point outStart) {
        if (outStart == null)
            outStart = new Point();
        outStart.setLocation(startX, startY);
        return outStart;
    }

    @Override
    public Point getEnd(Point outEnd) {
        if (outEnd == null)
            outEnd = new Point();
        outEnd.setLocation(endX, endY);
        return outEnd;
    }

    /**
     * Returns the distance from point startX,startY to the point where the given ray meets this segment.
     * If the given ray does not intersect this segment, returns -1.
     *
     *
     * @param startX start point X coordinate
     * @param startY start point Y coordinate
     * @param endX end point X coordinate
     * @param endY end point Y coordinate
     * @param outPoint point with coordinates of the intersection point
     * @return distance from the ray start (startX,startY) to the nearest point on this segment, or -1
     */
    @Override
    public double getNearestPointOnRay2D(double startX, double startY, double endX, double endY, Point outPoint) {
        if (outPoint == null)
            outPoint = new Point();
        // A ray starting on the segment meets it at distance 0, whatever its direction.
        if (getDistanceSq(startX, startY) <= 1e-30) {
            outPoint.setLocation(startX, startY);
            return 0.0;
        }
        Geo intersection = com.bbn.openmap.geo.Intersection.getIntersectionGeo(
                startX, startY, endX, endY, this.startX, this.startY, this.endX, this.endY);
        Geo startGeo = this.startGeo;
        // A NaN intersection is taken as the two great circles giving no single crossing. The code
        // then checks whether the ray start lies on the segment's own circle.
        if (Double.isNaN(intersection.x()) || Double.isNaN(intersection.y()) || Double.isNaN(intersection.z())) {
            Geo testStartGeo = new Geo(startX, startY);
            Geo cross = EngineUtils.crossProduct(startGeo, endGeo, testStartGeo);
            if (Geo.distance(testStartGeo, cross) <= 1e-15 || (Geo.distance(testStartGeo, cross.antipode()) <= 1e-15)) {
                if (EngineUtils.isBetween(startGeo, endGeo, testStartGeo)) {
                    outPoint.setLocation(startX, startY);
                    return 0.0;
                } else {
                    double startSegmentPointAngle = EngineUtils.greatCircleDistance(startX, startY, this.startX, this.startY);
                    double endSegmentPointAngle = EngineUtils.greatCircleDistance(startX, startY, this.endX, this.endY);
                    // A non-zero angle means the segment start is not ahead along the ray, so both
                    // arcs are measured the long way round. For example, 0.1 and 0.3 rad become
                    // 2π−0.1 and 2π−0.3, which makes the far end the nearer one along the ray.
                    if (Geo.angle(new Geo(endX, endY), testStartGeo, startGeo) != 0.0) {
                        startSegmentPointAngle = 2 * Math.PI - startSegmentPointAngle;
                        endSegmentPointAngle = 2 * Math.PI - endSegmentPointAngle;
                    }
                    if (startSegmentPointAngle < endSegmentPointAngle) {
                        outPoint.setLocation(this.startX, this.startY);
                        return EngineUtils.radiansToMeters(startSegmentPointAngle);
                    } else {
                        outPoint.setLocation(this.endX, this.endY);
                        return EngineUtils.radiansToMeters(endSegmentPointAngle);
                    }
                }
            }
        }
        if (EngineUtils.isBetween(startGeo, endGeo, intersection)) {
            outPoint.setLocation(intersection.getLatitude(), intersection.getLongitude());
        } else {
            // In this case outPoint keeps whatever it already held.
            return -1.0;
        }
        return Utilities.getDistanceGIS(startX, startY, intersection.getLatitude(), intersection.getLongitude());
    }

    @Override
    void fillPositionAtOffset(double offset, Position outPosition) {
        fillPointAtOffset(offset, outPosition);
        outPosition.verticalRotation = Double.NaN;
        // A zero-length segment has no direction, so rotation is left undefined.
        if (cachedLength == 0) {
            outPosition.rotation = Double.NaN;
            return;
        }
        if (outPosition.getLatitude() == endX && outPosition.getLongitude() == endY) {
            // at the end point, reverse the azimuth from the end back to the start
            double backwardAzimuth = EngineUtils.normalizeAngle(EngineUtils.greatCircleAzimuth(endX, endY, startX, startY));
            // The azimuth toward the end point cannot be taken at the end point itself. So the
            // end-to-start azimuth is turned by half a turn: π is added if it is positive and
            // subtracted otherwise.
            outPosition.rotation = backwardAzimuth + (backwardAzimuth > 0 ? Math.PI : -Math.PI);
        } else {
            // Heading toward the end from the current point follows the arc's local direction,
            // which can differ from the fixed start bearing.
            outPosition.setRotation(EngineUtils.normalizeAngle(EngineUtils.greatCircleAzimuth(
                    outPosition.getLatitude(), outPosition.getLongitude(), this.endX, this.endY)));
        }
    }

    @Override
    void fillPointAtOffset(double offset, Point outPoint) {
        // A nominal offset is turned to radians and scaled by the ratio before moving along the
        // start bearing. With ratio 1.2, offset 500 travels 600 m.
        offsetGeo = startGeo.offset(EngineUtils.metersToRadians(offset) * lengthRatio, bearing, offsetGeo);
        if (EngineUtils.isBetween(startGeo, endGeo, offsetGeo)) {
            outPoint.setLocation(offsetGeo.getLatitude(), offsetGeo.getLongitude());
        } else {
            // A point off the arc is projected back onto the segment's great circle. If even that
            // falls outside the end points, the result is placed at the end point.
            projectedGeo = EngineUtils.crossProduct(startGeo, endGeo, offsetGeo);
            if (EngineUtils.isBetween(startGeo, endGeo, projectedGeo)) {
                outPoint.setLocation(projectedGeo.getLatitude(), projectedGeo.getLongitude());
            } else {
                outPoint.setLocation(this.endX, this.endY);
            }
        }
    }

    @Override
    public void addTo(Path2D path) {
        // Only draws to the end point, so the path's current point must already be this segment's
        // start.
        path.lineTo(endX, endY);
    }

    @Override
    public Position getStart(Position outStart) {
        if (outStart == null)
            outStart = new Position();
        outStart.setPosition(startX, startY, 0, EngineUtils.normalizeAngle(bearing), 0);
        return outStart;
    }

    @Override
    public Position getEnd(Position outEnd) {
        if (outEnd == null)
            outEnd = new Position();
        // We have bearing pre-computed for this segment!
        outEnd.setPosition(endX, endY, 0, EngineUtils.normalizeAngle(bearing), 0);
        return outEnd;
    }

    @Override
    public void setStart(Point p) {
        setStart(p.x, p.y);
    }

}
