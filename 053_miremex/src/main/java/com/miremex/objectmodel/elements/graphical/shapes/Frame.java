/*
 * Stores the width and height of a model's window frame as plain doubles. Both start at 0 and are
 * set through OMFrame's contract with no range check.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * The frame of a model's window: its size.
 */
public class Frame extends AbstractModelElement implements OMFrame {

    private double width;
    private double height;

    @Override public double getWidth() { return width; }
    @Override public void setWidth(double width) { this.width = width; }
    @Override public double getHeight() { return height; }
    @Override public void setHeight(double height) { this.height = height; }
}
