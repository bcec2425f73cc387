package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the density map displayed value setting of model elements.
 */
public enum DensityMapDisplayedValue {
    MAX,
    MEAN
}
