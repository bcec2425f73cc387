package com.miremex.objectmodel.elements.graphical.event;

/**
 * What makes an event occur.
 */
public enum EventTriggerTypeEnum {
    timeout,
    rate,
    condition
}
