package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * How a schedule is given: as intervals (start, end, value) or as exact moments (start, value).
 */
public enum RepresentationModeEnum {
    intervals,
    exactTimes
}
