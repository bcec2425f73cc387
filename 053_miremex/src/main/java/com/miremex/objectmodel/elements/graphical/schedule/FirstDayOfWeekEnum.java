package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the first day of week setting of model elements.
 */
public enum FirstDayOfWeekEnum {
    sunday,
    monday
}
