package com.miremex.objectmodel.elements.units;

/**
 * Rate units of model values.
 */
public enum RateUnits implements IUnitEnum {
    PER_MILLISECOND,
    PER_SECOND,
    PER_MINUTE,
    PER_HOUR,
    PER_DAY,
    PER_WEEK,
    PER_MONTH,
    PER_YEAR;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.RATE;
    }
}
