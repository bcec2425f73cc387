package com.miremex.objectmodel.elements.graphical;

/**
 * An element placed at a point in space.
 */
public interface IXYZ {

    double getX();

    void setX(double x);

    double getY();

    void setY(double y);

    double getZ();

    void setZ(double z);
}
