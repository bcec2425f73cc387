// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/**
 * Plain x/y plane: the "longitude" is the x coordinate and the "latitude" the y coordinate.
 * At scale s there are scaleFactor / s pixels per unit; init() sets scaleFactor to the screen
 * pixels per meter, so units are meters unless a subclass changes it in init().
 */
public class Cartesian implements Projection, Cloneable {

    protected double centerX, centerY;
    protected float scale;
    protected int width, height;
    protected double scaleFactor;

    public Cartesian(Point2D center, float scale, int width, int height) {
        this.centerX = center.getX();
        this.centerY = center.getY();
        this.scale = scale;
        this.width = width;
        this.height = height;
        init();
    }

    public void init() {
        scaleFactor = Planet.defaultPixelsPerMeter;
    }

    private double pixelsPerUnit() {
        return scaleFactor / scale;
    }

    /**
     * Keeps the view inside the given coordinate limits by moving the center; an axis whose
     * limits are narrower than the view is centered on the anchor (or on the limits' middle).
     */
    public void setLimits(double top, double bottom, double left, double right, Point2D anchor) {
        double halfW = width / 2.0 / pixelsPerUnit(), halfH = height / 2.0 / pixelsPerUnit();
        centerX = limit(centerX, left, right, halfW, anchor == null ? Double.NaN : anchor.getX());
        centerY = limit(centerY, bottom, top, halfH, anchor == null ? Double.NaN : anchor.getY());
    }

    private static double limit(double c, double lo, double hi, double half, double anchor) {
        if (hi - lo < 2 * half) {
            return Double.isNaN(anchor) ? (Double.isInfinite(hi - lo) ? c : (lo + hi) / 2) : anchor;
        }
        return Math.max(lo + half, Math.min(hi - half, c));
    }

    @Override
    public Point2D forward(double lat, double lon) {
        return forward(lat, lon, new Point2D.Double());
    }

    @Override
    public Point2D forward(double lat, double lon, Point2D ret) {
        ret.setLocation(width / 2.0 + (lon - centerX) * pixelsPerUnit(), height / 2.0 - (lat - centerY) * pixelsPerUnit());
        return ret;
    }

    @Override
    public Point2D inverse(double x, double y) {
        return inverse(x, y, new Point2D.Double());
    }

    @Override
    public <T extends Point2D> T inverse(double x, double y, T ret) {
        ret.setLocation(centerX + (x - width / 2.0) / pixelsPerUnit(), centerY + (height / 2.0 - y) / pixelsPerUnit());
        return ret;
    }

    @Override
    public <T extends Point2D> T inverse(Point2D pixel, T ret) {
        return inverse(pixel.getX(), pixel.getY(), ret);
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

    @Override
    public float getMaxScale() {
        return Float.MAX_VALUE;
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
