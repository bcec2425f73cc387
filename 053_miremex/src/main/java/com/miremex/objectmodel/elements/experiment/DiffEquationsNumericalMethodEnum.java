package com.miremex.objectmodel.elements.experiment;

/**
 * Numerical method for differential equations.
 */
public enum DiffEquationsNumericalMethodEnum {
    EULER,
    RK4
}
