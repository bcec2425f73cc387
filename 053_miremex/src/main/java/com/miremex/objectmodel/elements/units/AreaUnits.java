package com.miremex.objectmodel.elements.units;

/**
 * Area units of model values.
 */
public enum AreaUnits implements IUnitEnum {
    SQ_MILLIMETER,
    SQ_CENTIMETER,
    SQ_METER,
    SQ_KILOMETER,
    SQ_INCH,
    SQ_FOOT,
    SQ_YARD,
    SQ_MILE,
    SQ_NAUTICAL_MILE;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.AREA;
    }
}
