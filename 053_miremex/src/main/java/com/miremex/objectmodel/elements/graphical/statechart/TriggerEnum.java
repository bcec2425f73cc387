package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * What makes a transition fire.
 */
public enum TriggerEnum {
    timeout,
    rate,
    condition,
    message,
    arrival
}
