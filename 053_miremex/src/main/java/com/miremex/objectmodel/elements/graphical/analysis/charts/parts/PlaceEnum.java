package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * Values of the place setting of model elements.
 */
public enum PlaceEnum {
    SOUTH,
    WEST,
    EAST,
    NORTH
}
