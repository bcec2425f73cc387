package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the elevator doors configuration setting of model elements.
 */
public enum ElevatorDoorsConfiguration {
    FRONT,
    FRONT_REAR
}
