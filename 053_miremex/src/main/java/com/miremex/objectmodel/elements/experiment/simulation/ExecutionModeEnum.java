package com.miremex.objectmodel.elements.experiment.simulation;

/**
 * Values of the execution mode setting of model elements.
 */
public enum ExecutionModeEnum {
    virtualTime,
    realTimeScaled
}
