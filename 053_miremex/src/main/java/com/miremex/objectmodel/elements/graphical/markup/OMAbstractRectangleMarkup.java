/*
 * Declares the width, height and rotation of a rectangular markup element.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular markup element.
 */
public interface OMAbstractRectangleMarkup extends OMAbstractMarkup {

    double getWidth();
    double getHeight();
    double getRotation();
}
