package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the repeat time interval setting of model elements.
 */
public enum RepeatTimeIntervalEnum {
    days,
    weeks
}
