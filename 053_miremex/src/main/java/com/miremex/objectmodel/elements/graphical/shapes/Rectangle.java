package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A rectangle.
 */
public class Rectangle extends AbstractShape implements OMRectangle {

    private ICodeValue lineColorCode;
    private ICodeValue fillColorCode;

    @Override
    public ICodeValue getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(ICodeValue lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    @Override
    public ICodeValue getFillColorCode() {
        return fillColorCode;
    }

    @Override
    public void setFillColorCode(ICodeValue fillColorCode) {
        this.fillColorCode = fillColorCode;
    }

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
