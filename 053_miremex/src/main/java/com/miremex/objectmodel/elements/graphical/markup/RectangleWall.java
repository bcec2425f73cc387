/*
 * Stores the width, height and rotation that a rectangular wall reports, on top of what
 * AbstractWall provides. All three start at 0, and the setters accept any value without a check.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular wall.
 */
public class RectangleWall extends AbstractWall implements OMRectangleWall {

    private double width;
    private double height;
    private double rotation;

    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    @Override public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }
}
