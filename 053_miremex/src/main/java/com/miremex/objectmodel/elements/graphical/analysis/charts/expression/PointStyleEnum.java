package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * Values of the point style setting of model elements.
 */
public enum PointStyleEnum {
    NONE,
    SQUARE,
    CIRCLE,
    TRIANGLE
}
