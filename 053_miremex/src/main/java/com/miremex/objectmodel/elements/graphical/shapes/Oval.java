/*
 * Holds the editable data of an oval: two radii, a circle flag, and string codes for its line
 * color, fill color and each radius, each with a plain getter and setter. Every setter stores
 * exactly what it is given, null included, with no range or consistency check. Nothing in the
 * class links a code string to the numeric value beside it, so a maintainer who changes one must
 * update the other where that pairing matters.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;


/**
 * An oval.
 */
public class Oval extends AbstractShape implements OMOval {

    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @CodeField
    @Property("Fill Color Code")
    private String fillColorCode;

    @Override
    public String getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(String lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    @Override
    public String getFillColorCode() {
        return fillColorCode;
    }

    @Override
    public void setFillColorCode(String fillColorCode) {
        this.fillColorCode = fillColorCode;
    }

    @CodeField
    @Property("Radius X Code")
    private String radiusXCode;
    @Override public String getRadiusXCode() { return radiusXCode; }
    public void setRadiusXCode(String radiusXCode) { this.radiusXCode = radiusXCode; }
    @CodeField
    @Property("Radius Y Code")
    private String radiusYCode;
    @Override public String getRadiusYCode() { return radiusYCode; }
    public void setRadiusYCode(String radiusYCode) { this.radiusYCode = radiusYCode; }
    /**
     * The circle flag and the two radii are independent fields: setCircle(true) leaves radiusX 10
     * and radiusY 20 as they were, and no setter copies one radius to the other.
     */
    private boolean circle;
    @Override public boolean isCircle() { return circle; }
    public void setCircle(boolean circle) { this.circle = circle; }
    private double radiusX;
    @Override public double getRadiusX() { return radiusX; }
    public void setRadiusX(double radiusX) { this.radiusX = radiusX; }
    private double radiusY;
    @Override public double getRadiusY() { return radiusY; }
    public void setRadiusY(double radiusY) { this.radiusY = radiusY; }
}
