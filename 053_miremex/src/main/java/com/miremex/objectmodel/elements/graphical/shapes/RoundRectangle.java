/*
 * Holds the editable data of a rectangle with rounded corners: width, height and corner radius as
 * numbers, and string codes for the line color, fill color and radius. Each field has a plain
 * getter and setter that stores its argument unchanged, null codes included.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;


/**
 * A rectangle with rounded corners.
 */
public class RoundRectangle extends AbstractShape implements OMRoundRectangle {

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

    /**
     * Stored beside the numeric radius below; neither setter updates the other.
     */
    @CodeField
    @Property("Radius Code")
    private String radiusCode;
    @Override public String getRadiusCode() { return radiusCode; }
    public void setRadiusCode(String radiusCode) { this.radiusCode = radiusCode; }
    private double width;
    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    private double height;
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    /**
     * The radius is not limited by the size: width 100, height 30 and radius 80 are all kept
     * exactly as set.
     */
    private double radius;
    @Override public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
}
