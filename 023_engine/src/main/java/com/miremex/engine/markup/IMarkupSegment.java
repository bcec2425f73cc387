package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomAliasProposal;
import com.miremex.engine.Point;

import java.awt.geom.Path2D;

/**
 * Common interface for all markup segments
 *
 */
public interface IMarkupSegment {

    double length();

    /**
     * Returns the segment's start point
     * 
     * @param out the output point
     */
    Point getStart(Point out);

    /**
     * Returns the segment's end point
     * 
     * @param out the output point
     */
    Point getEnd(Point out);

    void setStart(Point point);
    void setEnd(Point point);

    /**
     * Returns the squared distance from point p to the nearest point on the current
     * segment.
     */
    double getDistanceSq(Point p);

    /**
     * Finds the nearest point on the segment for the given point.
     */
    double getNearestPoint(Point p, Point out);


    /**
     * The alias names show GIS use: (sx, sy) is the first point and (tx, ty) the second, both as
     * latitude and longitude.
     */
    @MireMexCustomAliasProposal(params = { "latitude1", "longitude1", "latitude2", "longitude2", "out"})
    double getNearestPointOnRay2D(double sx, double sy, double tx, double ty, Point out);

    /**
     * In GIS use, x is latitude and y is longitude.
     */
    @MireMexCustomAliasProposal(params = { "latitude", "longitude" })
    double getOffsetOfPoint(double x, double y);

    /**
     * Sets the start point of the current segment next to the provided one.
     */
    void setStartNextTo(IMarkupSegment segment);

    /**
     * Appends this segment's geometry to the given path.
     */
    void addTo(Path2D p);
}
