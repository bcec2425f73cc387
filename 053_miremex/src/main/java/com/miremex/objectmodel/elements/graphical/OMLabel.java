package com.miremex.objectmodel.elements.graphical;

/**
 * The name label of a diagram element, placed relative to the element.
 */
public interface OMLabel {
    double getX();

    void setX(double x);

    double getY();

    void setY(double y);
}
