package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.units.TimeUnits;

/**
 * Unit of the model time.
 */
public enum ModelTimeUnitEnum {
    Millisecond(TimeUnits.MILLISECOND),
    Second(TimeUnits.SECOND),
    Minute(TimeUnits.MINUTE),
    Hour(TimeUnits.HOUR),
    Day(TimeUnits.DAY),
    Week(TimeUnits.WEEK),
    Month(TimeUnits.MONTH),
    Year(TimeUnits.YEAR);

    private final TimeUnits timeUnits;

    ModelTimeUnitEnum(TimeUnits timeUnits) {
        this.timeUnits = timeUnits;
    }

    /**
     * @return the time unit of model values that this model time unit is
     */
    public TimeUnits toObjectModelTimeUnits() {
        return timeUnits;
    }
}
