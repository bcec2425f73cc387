package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the internal lighting setting of model elements.
 */
public enum InternalLightingEnum {
    OFF,
    INSIDE,
    GLOBAL
}
