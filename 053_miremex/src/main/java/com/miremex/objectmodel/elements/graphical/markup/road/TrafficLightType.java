package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Values of the traffic light type setting of model elements.
 */
public enum TrafficLightType {
    JUNCTION_STOP_LINES,
    JUNCTION_DIRECTION_LINES,
    STOP_LINES
}
