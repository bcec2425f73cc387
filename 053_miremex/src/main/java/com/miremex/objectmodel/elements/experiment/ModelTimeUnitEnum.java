package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.EngineConstantEnums;

import com.miremex.objectmodel.elements.units.TimeUnits;

/**
 * Unit of the model time.
 */
public enum ModelTimeUnitEnum {
    Millisecond(TimeUnits.MILLISECOND, 1L),
    Second(TimeUnits.SECOND, 1000L),
    Minute(TimeUnits.MINUTE, 60_000L),
    Hour(TimeUnits.HOUR, 3_600_000L),
    Day(TimeUnits.DAY, 86_400_000L),
    Week(TimeUnits.WEEK, 604_800_000L),
    Month(TimeUnits.MONTH, 2_592_000_000L),
    Year(TimeUnits.YEAR, 31_536_000_000L);

    private final TimeUnits timeUnits;
    private final long milliseconds;

    ModelTimeUnitEnum(TimeUnits timeUnits, long milliseconds) {
        this.timeUnits = timeUnits;
        this.milliseconds = milliseconds;
    }

    /**
     * @return the length of the unit in milliseconds (a month is 30 days, a year 365 days, as in
     *         the engine)
     */
    public long getLongValue() {
        return milliseconds;
    }

    /**
     * @return the time unit of model values that this model time unit is
     */
    public TimeUnits toObjectModelTimeUnits() {
        return timeUnits;
    }

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
