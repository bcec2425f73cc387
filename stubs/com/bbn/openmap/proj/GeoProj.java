// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/**
 * Base of the projections of the sphere. At scale s the map has R * ppm / s pixels per radian
 * (R the earth radius, ppm the screen pixels per meter), so s is the scale denominator at the
 * center.
 */
public abstract class GeoProj implements Projection, Cloneable {

    protected double centerLat, centerLon;
    protected float scale;
    protected int width, height;
    /** Pixels per radian of arc at the center. */
    protected double pixelsPerRadian;

    protected GeoProj(LatLonPoint center, float scale, int width, int height) {
        this.centerLat = center.getLatitude();
        this.centerLon = center.getLongitude();
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.pixelsPerRadian = Planet.wgs84_earthEquatorialRadiusMeter_D * getPPM() / scale;
    }

    /** Screen pixels per meter this projection assumes. */
    public double getPPM() {
        return Planet.defaultPixelsPerMeter;
    }

    /** Projected plane coordinates (radians on the unit sphere, y north) of a point in radians. */
    protected abstract double[] plane(double lat, double lon);

    /** Inverse of plane: latitude and longitude in radians. */
    protected abstract double[] unplane(double px, double py);

    @Override
    public Point2D forward(double lat, double lon) {
        return forward(lat, lon, new Point2D.Double());
    }

    @Override
    public Point2D forward(double lat, double lon, Point2D ret) {
        double[] p = plane(Math.toRadians(lat), Math.toRadians(lon));
        ret.setLocation(width / 2.0 + p[0] * pixelsPerRadian, height / 2.0 - p[1] * pixelsPerRadian);
        return ret;
    }

    @Override
    public Point2D inverse(double x, double y) {
        return inverse(x, y, new LatLonPoint.Double());
    }

    @Override
    public <T extends Point2D> T inverse(double x, double y, T ret) {
        double[] ll = unplane((x - width / 2.0) / pixelsPerRadian, (height / 2.0 - y) / pixelsPerRadian);
        ret.setLocation(wrapLongitude(Math.toDegrees(ll[1])), Math.toDegrees(ll[0]));
        return ret;
    }

    @Override
    public <T extends Point2D> T inverse(Point2D pixel, T ret) {
        return inverse(pixel.getX(), pixel.getY(), ret);
    }

    static double wrapLongitude(double lon) {
        return lon > 180 || lon < -180 ? lon - 360 * Math.floor((lon + 180) / 360) : lon;
    }

    /** Longitude difference from the center, wrapped into [-π, π]. */
    protected double deltaLon(double lon) {
        return Math.IEEEremainder(lon - Math.toRadians(centerLon), 2 * Math.PI);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getMinScale() {
        return 1f;
    }

    /** The scale at which the whole circumference fits the width. */
    @Override
    public float getMaxScale() {
        return (float) (2 * Math.PI * Planet.wgs84_earthEquatorialRadiusMeter_D * getPPM() / Math.max(1, width));
    }

    @Override
    public Projection makeClone() {
        try {
            return (Projection) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
