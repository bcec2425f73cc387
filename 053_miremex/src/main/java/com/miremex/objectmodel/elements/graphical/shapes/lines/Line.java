/*
 * Holds a straight line's editable data: the numeric dX and dY, a line width, and string codes for
 * the line color, dX and dY. Getters return stored fields and setters overwrite them without
 * checks. The line width starts at 1 while dX and dY start at 0.0, so a new line has zero length
 * in both directions.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A line.
 */
public class Line extends AbstractShape implements OMLine {

    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;

    @Override
    public String getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(String lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    /**
     * dX and dY are stored independently of dXCode and dYCode; setting one never changes the
     * other.
     */
    private double dX;
    @Override public double getDX() { return dX; }
    @Override public void setDX(double dX) { this.dX = dX; }
    private double dY;
    @Override public double getDY() { return dY; }
    @Override public void setDY(double dY) { this.dY = dY; }

    @CodeField
    @Property("D X Code")
    private String dXCode;
    @Override public String getDXCode() { return dXCode; }
    public void setDXCode(String dXCode) { this.dXCode = dXCode; }
    @CodeField
    @Property("D Y Code")
    private String dYCode;
    @Override public String getDYCode() { return dYCode; }
    public void setDYCode(String dYCode) { this.dYCode = dYCode; }
    /**
     * Starts at 1 rather than Java's default 0.0; any value, including zero or negative, is
     * accepted.
     */
    private double lineWidth = 1;
    @Override public double getLineWidth() { return lineWidth; }
    @Override public void setLineWidth(double lineWidth) { this.lineWidth = lineWidth; }
}
