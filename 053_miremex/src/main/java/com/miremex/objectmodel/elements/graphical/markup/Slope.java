/*
 * Stores a slope's type, two angles and three per-axis values as plain mutable fields, read
 * through the OMSlope getters and written by the setters.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A slope of the space markup: it joins two levels.
 */
public class Slope extends AbstractMarkup implements OMSlope {

    private SlopeTypeEnum type;
    /**
     * No range or unit is checked here; any double, including NaN or a negative value, is stored
     * as given.
     */
    private double angleZ;
    private double angleX;
    private double dX;
    private double dY;
    private double dZ;

    /**
     * Getters are marked as overriding OMSlope, while setters are not.
     */
    @Override public SlopeTypeEnum getType() { return type; }
    public void setType(SlopeTypeEnum type) { this.type = type; }
    @Override public double getAngleZ() { return angleZ; }
    public void setAngleZ(double angleZ) { this.angleZ = angleZ; }
    @Override public double getAngleX() { return angleX; }
    public void setAngleX(double angleX) { this.angleX = angleX; }
    @Override public double getDX() { return dX; }
    public void setDX(double dX) { this.dX = dX; }
    @Override public double getDY() { return dY; }
    public void setDY(double dY) { this.dY = dY; }
    @Override public double getDZ() { return dZ; }
    public void setDZ(double dZ) { this.dZ = dZ; }
}
