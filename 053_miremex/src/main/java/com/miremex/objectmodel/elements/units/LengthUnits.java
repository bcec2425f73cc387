package com.miremex.objectmodel.elements.units;

/**
 * Length units of model values.
 */
public enum LengthUnits implements IUnitEnum {
    MILLIMETER,
    CENTIMETER,
    METER,
    KILOMETER,
    INCH,
    FOOT,
    YARD,
    MILE,
    NAUTICAL_MILE
}
