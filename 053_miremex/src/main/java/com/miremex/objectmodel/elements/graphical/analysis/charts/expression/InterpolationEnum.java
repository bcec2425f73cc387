package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * Values of the interpolation setting of model elements.
 */
public enum InterpolationEnum {
    LINEAR,
    STEP
}
