package com.miremex.objectmodel.elements.units;

import com.miremex.objectmodel.elements.util.UnitUtilities;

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

    /**
     * @return the length given in these units, in the target units
     */
    public double convertTo(double value, LengthUnits target) {
        return value * UnitUtilities.getLengthInMeters(this) / UnitUtilities.getLengthInMeters(target);
    }
}
