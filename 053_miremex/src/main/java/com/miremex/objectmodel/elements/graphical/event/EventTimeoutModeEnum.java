package com.miremex.objectmodel.elements.graphical.event;

/**
 * Values of the event timeout mode setting of model elements.
 */
public enum EventTimeoutModeEnum {
    cyclic,
    occuresOnce,
    userControls
}
