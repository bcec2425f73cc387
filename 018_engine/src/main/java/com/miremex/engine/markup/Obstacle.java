package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * A line obstacle
 */
@MireMexInternalAPI
public final class Obstacle implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Begin point of the line
     */
    protected Point startPoint;
    /**
     * End point of the line
     */
    protected Point endPoint;


    /**
     *
     * The constructor.
     *
     * @param startPoint  begin point of the line
     * @param endPoint    end point of the line
     */
    public Obstacle(Point startPoint, Point endPoint) {
        // The points are stored as given, and the getters return those same objects. Changing a
        // Point afterwards moves the obstacle.
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Point getP1() {
        return startPoint;
    }

    public void setP1(final Point p1) {
        startPoint = p1;
    }

    public Point getP2() {
        return endPoint;
    }

    public void setP2(final Point p2) {
        endPoint = p2;
    }

    /**
     * Returns X coordinate of begin point of the line
     */
    public double getX1() {
        // Fails with NullPointerException if the start point is null. Only x and y are exposed; z
        // is never used by these accessors.
        return startPoint.x;
    }

    /**
     * Returns Y coordinate of begin point of the line
     */
    public double getY1() {
        return startPoint.y;
    }

    /**
     * Returns X coordinate of end point of the line
     */
    public double getX2() {
        return endPoint.x;
    }

    /**
     * Returns Y coordinate of end point of the line
     */
    public double getY2() {
        return endPoint.y;
    }
}
