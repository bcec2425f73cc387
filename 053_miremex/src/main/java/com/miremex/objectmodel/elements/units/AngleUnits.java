package com.miremex.objectmodel.elements.units;

/**
 * Angle units of model values.
 */
public enum AngleUnits implements IUnitEnum {
    TURN,
    RADIAN,
    DEGREE
}
