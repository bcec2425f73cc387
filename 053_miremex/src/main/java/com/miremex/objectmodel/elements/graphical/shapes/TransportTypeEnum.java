package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the transport type setting of model elements.
 */
public enum TransportTypeEnum {
    CAR,
    RAIL,
    BIKE,
    FOOT
}
