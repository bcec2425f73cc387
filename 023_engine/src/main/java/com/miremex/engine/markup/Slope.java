/*
 * Immutable slope description in one of two forms, chosen by constructor: a line form with a point
 * and a vector (dx, dy, dz), or an angle form with a point and horizontal and vertical angles.
 * Fields of the other form stay 0.
 */
package com.miremex.engine.markup;

import java.io.Serializable;

public class Slope implements Serializable {
    private static final long serialVersionUID = 1L;

    private SlopeType type;
    private double x;
    private double y;
    private double dx;
    private double dy;
    private double dz;
    private double horizontalAngle;
    private double verticalAngle;


    /**
     * The last parameter is stored as dz, the vertical component of the vector.
     */
    public Slope(double x, double y, double dx, double dy, double z) {
        this.type = SlopeType.SLOPE_TYPE_LINE;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.dz = z;
    }

    public Slope(double x, double y, double horizontalAngle, double verticalAngle) {
        this.type = SlopeType.SLOPE_TYPE_ANGLE;
        this.x = x;
        this.y = y;
        this.horizontalAngle = horizontalAngle;
        this.verticalAngle = verticalAngle;
    }

    public SlopeType getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    public double getDz() {
        return dz;
    }

    public double getHorizontalAngle() {
        return horizontalAngle;
    }

    public double getVerticalAngle() {
        return verticalAngle;
    }
}
