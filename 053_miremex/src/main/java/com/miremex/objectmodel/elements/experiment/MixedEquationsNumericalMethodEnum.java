package com.miremex.objectmodel.elements.experiment;

/**
 * Numerical method for mixed equations.
 */
public enum MixedEquationsNumericalMethodEnum {
    EULER_NEWTON,
    RK45_NEWTON
}
