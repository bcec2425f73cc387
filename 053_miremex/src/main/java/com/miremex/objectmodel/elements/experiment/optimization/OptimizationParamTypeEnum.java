package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Values of the optimization param type setting of model elements.
 */
public enum OptimizationParamTypeEnum {
    FIXED,
    CONTINUOUS,
    DISCRETE,
    BOOLEAN,
    INTEGER,
    DESIGN
}
