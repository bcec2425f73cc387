package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the density map period setting of model elements.
 */
public enum DensityMapPeriod {
    COMPLETE,
    WINDOW
}
