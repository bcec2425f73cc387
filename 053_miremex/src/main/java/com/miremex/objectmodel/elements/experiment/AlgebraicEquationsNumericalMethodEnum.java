package com.miremex.objectmodel.elements.experiment;

/**
 * Numerical method for algebraic equations.
 */
public enum AlgebraicEquationsNumericalMethodEnum {
    MODIFIED_NEWTON,
    FAST_NEWTON,
    CLASSICAL_NEWTON
}
