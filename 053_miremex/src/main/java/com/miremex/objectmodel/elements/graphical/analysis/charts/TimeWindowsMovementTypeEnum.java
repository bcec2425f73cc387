package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * Values of the time windows movement type setting of model elements.
 */
public enum TimeWindowsMovementTypeEnum {
    MOVEMENT_WITH_DATA,
    MOVEMENT_WITH_TIME
}
