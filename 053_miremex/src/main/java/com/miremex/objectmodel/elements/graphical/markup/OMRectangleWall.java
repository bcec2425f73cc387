/*
 * Declares the width, height and rotation of a rectangular wall.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular wall.
 */
public interface OMRectangleWall extends OMAbstractMarkup {

    double getWidth();
    double getHeight();
    double getRotation();
}
