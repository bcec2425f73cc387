package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular wall.
 */
public class RectangleWall extends AbstractWall implements OMRectangleWall {

    private double width;
    private double height;
    private double rotation;

    @Override public double getWidth() { return width; }
    @Override public double getHeight() { return height; }
    @Override public double getRotation() { return rotation; }
}
