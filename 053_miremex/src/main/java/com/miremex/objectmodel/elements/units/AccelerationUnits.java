package com.miremex.objectmodel.elements.units;

/**
 * Acceleration units of model values.
 */
public enum AccelerationUnits implements IUnitEnum {
    MPS_SQ,
    FPS_SQ
}
