package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Values of the trigger setting of model elements.
 */
public enum TriggerEnum {
    message,
    arrival,
    timeout,
    condition,
    rate
}
