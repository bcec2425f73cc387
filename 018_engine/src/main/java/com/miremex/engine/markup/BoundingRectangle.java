/*
 * Tracks an axis-aligned 2D extent that grows as points or other rectangles are added. It starts
 * empty, with both corner points null, until the first add sets both corners to that point; later
 * adds only widen it. The getters read the corners directly, so they need a rectangle that has
 * bounds.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

import java.io.Serializable;

@MireMexInternalAPI
public final class BoundingRectangle implements Serializable {
    /**
     * Both null means empty, which hasBounds checks.
     */
    private Point minPoint;
    private Point maxPoint;

    public BoundingRectangle(double minX, double minY, double maxX, double maxY) {
        this.minPoint = new Point();
        this.maxPoint = new Point();
        this.minPoint.x = minX;
        this.minPoint.y = minY;
        this.maxPoint.x = maxX;
        this.maxPoint.y = maxY;
    }

    /**
     * Copies the corner values into new points, so growing the copy leaves rect unchanged; rect
     * must have bounds.
     */
    public BoundingRectangle(BoundingRectangle rect) {
        this(rect.minPoint.x, rect.minPoint.y, rect.maxPoint.x, rect.maxPoint.y);

    }

    public BoundingRectangle() {
    }

    public BoundingRectangle(Point[] points) {
        // A null or empty array leaves the rectangle empty.
        if (points == null || points.length == 0) {
            return;
        }

        for (Point p : points) {
            this.add(p.x, p.y);
        }
    }

    public BoundingRectangle(Iterable<Point> points) {
        points.forEach(point -> add(point.x, point.y));
    }

    /**
     * Square enclosing a circle: centre (5, 5) with radius 2 gives (3, 3) to (7, 7).
     */
    public BoundingRectangle(double centreX, double centreY, double radius) {
        this(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
    }

    private boolean hasBounds() {
        return minPoint != null && maxPoint != null;
    }

    public double getMinX() {
        return this.minPoint.x;
    }

    public double getMinY() {
        return this.minPoint.y;
    }

    public double getMaxX() {
        return this.maxPoint.x;
    }

    public double getMaxY() {
        return this.maxPoint.y;
    }

    public void add(BoundingRectangle rect) {
        // A null or empty rectangle changes nothing.
        if (rect == null || !rect.hasBounds()) {
            return;
        }
        this.add(rect.maxPoint.x, rect.maxPoint.y);
        this.add(rect.minPoint.x, rect.minPoint.y);
    }

    public void add(double x, double y) {
        if (!this.hasBounds()) {
            // Two separate Point objects, so widening one corner never moves the other.
            this.minPoint = new Point(x, y);
            this.maxPoint = new Point(x, y);
            return;
        }
        if (x < this.minPoint.x) {
            this.minPoint.x = x;
        }
        if (x > this.maxPoint.x) {
            this.maxPoint.x = x;
        }
        if (y < this.minPoint.y) {
            this.minPoint.y = y;
        }
        if (y > this.maxPoint.y) {
            this.maxPoint.y = y;
        }
    }


    public BoundingRectangle expandByOffset(double delta) {
        if (!this.hasBounds()) {
            // An empty rectangle becomes a square around the origin: delta 2 gives (-2, -2) to (2,
            // 2); a negative delta shrinks a bounded rectangle.
            this.minPoint = new Point(-delta, -delta);
            this.maxPoint = new Point(delta, delta);
            return this;
        }
        this.minPoint.x -= delta;
        this.minPoint.y -= delta;
        this.maxPoint.x += delta;
        this.maxPoint.y += delta;
        return this;
    }
}
