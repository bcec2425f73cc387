package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Values of the traffic light state setting of model elements.
 */
public enum TrafficLightState {
    GREEN,
    YELLOW,
    RED
}
