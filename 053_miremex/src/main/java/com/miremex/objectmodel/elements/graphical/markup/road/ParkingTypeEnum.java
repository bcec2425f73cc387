package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Values of the parking type setting of model elements.
 */
public enum ParkingTypeEnum {
    PARALLEL,
    PERPENDICULAR,
    DIAGONAL
}
