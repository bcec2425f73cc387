package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Values of the road line style setting of model elements.
 */
public enum RoadLineStyleEnum {
    SINGLE,
    SINGLE_DASHED,
    DOUBLE,
    DOUBLE_DASHED
}
