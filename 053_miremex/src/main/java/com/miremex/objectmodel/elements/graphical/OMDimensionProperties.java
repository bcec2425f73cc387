package com.miremex.objectmodel.elements.graphical;

/**
 * Dimension (array) settings of an element.
 */
public interface OMDimensionProperties {
}
