package com.miremex.objectmodel.elements.graphical.tablefunction;

/**
 * Values of the interpolation method setting of model elements.
 */
public enum InterpolationMethodEnum {
    LINEAR,
    NONE,
    STEP,
    SPLINE,
    APPROXIMATION
}
