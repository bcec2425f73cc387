package com.miremex.objectmodel.elements.graphical;

/**
 * An element placed on a path-like parent at a distance along it.
 */
public interface IOffset {
    double getOffset();
}
