/*
 * An image's size and rotation, as plain numbers.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An image.
 */
public interface OMAbstractImage extends OMAbstractShape {

    double getWidth();
    double getHeight();
    double getRotation();
}
