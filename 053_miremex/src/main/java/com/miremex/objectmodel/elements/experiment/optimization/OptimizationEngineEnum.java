package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Values of the optimization engine setting of model elements.
 */
public enum OptimizationEngineEnum {
    NATIVE,
    OPTQUEST
}
