package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An image.
 */
public interface OMImage extends OMAbstractShape {
}
