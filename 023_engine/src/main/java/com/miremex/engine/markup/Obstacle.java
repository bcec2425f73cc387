package com.miremex.engine.markup;

import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * Class representing an obstacle defined by two corner points.
 */
public final class Obstacle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The points are kept as given, not copied, so changing a passed Point moves the obstacle. No
     * ordering between the two corners is enforced.
     */
    protected Point p1, p2;

    /**
     * Constructor
     *
     * @param p1 corner of the obstacle
     * @param p2 opposite corner of the obstacle
     */
    public Obstacle(Point p1, Point p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    /**
     * Obtains the first corner of the obstacle
     */
    public Point getP1() {
        return p1;
    }

    /**
     * Sets the first corner of the obstacle
     */
    public void setP1(Point p1) {
        this.p1 = p1;
    }

    /**
     * Obtains the second corner of the obstacle
     */
    public Point getP2() {
        return p2;
    }

    /**
     * Sets the second corner of the obstacle
     */
    public void setP2(Point p2) {
        this.p2 = p2;
    }

    /**
     * Obtains X coordinate of the first corner
     */
    public double getX1() {
        // Fails with a NullPointerException if the corner is null; the same holds for the other
        // coordinate getters.
        return p1.x;
    }

    /**
     * Obtains Y coordinate of the first corner
     */
    public double getY1() {
        return p1.y;
    }

    /**
     * Obtains X coordinate of the second corner
     */
    public double getX2() {
        return p2.x;
    }

    /**
     * Obtains Y coordinate of the second corner
     */
    public double getY2() {
        return p2.y;
    }
}
