package com.miremex.objectmodel.elements.units;

/**
 * The kind of quantity a value measures, which chooses its unit enum.
 */
public enum UnitType {
    NONE,
    TIME,
    RATE,
    LENGTH,
    VELOCITY,
    ACCELERATION,
    AREA,
    AMOUNT,
    FLOW_RATE,
    ANGLE,
    ROTATION_SPEED
}
