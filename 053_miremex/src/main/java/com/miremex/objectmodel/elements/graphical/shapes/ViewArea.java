package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A named area of an agent type's or experiment's diagram that the model window can be moved to:
 * its top-left corner and its size.
 */
public class ViewArea extends AbstractGraphicalElement implements OMViewArea {

    private double width;
    private double height;

    @Override public double getWidth() { return width; }
    @Override public void setWidth(double width) { this.width = width; }
    @Override public double getHeight() { return height; }
    @Override public void setHeight(double height) { this.height = height; }
    private String title;
    @Override public String getTitle() { return title; }
    @Override public void setTitle(String title) { this.title = title; }
}
