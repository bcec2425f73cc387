package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the defines setting of model elements.
 */
public enum DefinesEnum {
    CUSTOM_SCHEDULE,
    ARRIVALS_SCHEDULE,
    AVAILABILITY_SCHEDULE
}
