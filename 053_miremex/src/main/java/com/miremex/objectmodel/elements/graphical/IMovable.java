package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a position that can be moved: every diagram element.
 */
public interface IMovable {
    double getX();

    void setX(double x);

    double getY();

    void setY(double y);
}
