package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An element with a color.
 */
public interface IColorable {

    Integer getColor();
}
