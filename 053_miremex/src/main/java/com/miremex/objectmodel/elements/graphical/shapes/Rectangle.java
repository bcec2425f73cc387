/*
 * Holds the editable data of a rectangle: width, height and rotation as numbers, plus line and
 * fill color code strings, each kept with a plain getter and setter. Setters store what they
 * receive with no checks, so negative or zero sizes are accepted as given.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;


/**
 * A rectangle.
 */
public class Rectangle extends AbstractShape implements OMRectangle {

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
     * Width, height and rotation all start at Java's default 0.0, so a new rectangle has no size
     * until its setters are called.
     */
    private double width;
    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    private double height;
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    private double rotation;
    @Override public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }
}
