package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Values of the road driving direction setting of model elements.
 */
public enum RoadDrivingDirectionEnum {
    RIGHT_HAND,
    LEFT_HAND
}
