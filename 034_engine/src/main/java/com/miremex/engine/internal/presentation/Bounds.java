/*
 * Mutable axis-aligned rectangle given by min and max corners, built directly or from a navigation
 * point's origin and size, with inclusive tests for circle overlap and point containment.
 * ShapeBounds changes instances in place, so copy() is needed to keep an original.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

public class Bounds {
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    public Bounds(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getMinX() {
        return minX;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public static Bounds fromNavigationPoint(INavigationPoint point) {
        // Example: a point at (10, 20) with width 100 and height 50 yields ((10, 20),(110, 70)).
        return new Bounds(point.getX(), point.getY(), point.getX() + point.getWidth(), point.getY() + point.getHeight());
    }

    public Bounds copy() {
        return new Bounds(minX, minY, maxX, maxY);
    }

    @Override
    public String toString() {
        return String.format("((%s, %s),(%s, %s))", minX, minY, maxX, maxY);
    }

    public boolean overlapsCircle(double x, double y, double radius) {
        // Compares the circle's bounding square with the rectangle, so a circle near a corner can
        // count as overlapping without touching it; for bounds ((0,0),(10,10)), a circle at (12,
        // 12) with radius 3 passes.
        return (x + radius >= minX && x - radius <= maxX && y + radius >= minY && y - radius <= maxY);
    }

    /**
     * @return true if x,y is within bounds (bounds are included)
     */
    public boolean containsPoint(double x, double y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }
}
