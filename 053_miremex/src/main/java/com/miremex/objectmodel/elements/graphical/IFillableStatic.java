package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a fixed fill color.
 */
public interface IFillableStatic {

    Integer getFillColor();
}
