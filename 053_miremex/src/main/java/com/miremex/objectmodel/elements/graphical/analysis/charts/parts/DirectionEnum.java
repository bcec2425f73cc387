package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * Values of the direction setting of model elements.
 */
public enum DirectionEnum {
    UP,
    RIGHT,
    DOWN,
    LEFT
}
