package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a size that can be changed.
 */
public interface IResizable {
    double getWidth();

    void setWidth(double width);

    double getHeight();

    void setHeight(double height);
}
