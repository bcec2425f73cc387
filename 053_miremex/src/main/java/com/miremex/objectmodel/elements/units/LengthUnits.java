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
    NAUTICAL_MILE;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.LENGTH;
    }
}
