package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the time units interval setting of model elements.
 */
public enum TimeUnitsIntervalEnum {
    milliseconds,
    seconds,
    minutes,
    hours,
    days,
    weeks,
    months,
    years
}
