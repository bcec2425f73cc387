package com.miremex.objectmodel.elements.units;

import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;

/**
 * Time units of model values.
 */
public enum TimeUnits implements IUnitEnum {
    MILLISECOND,
    SECOND,
    MINUTE,
    HOUR,
    DAY,
    WEEK,
    MONTH,
    YEAR;

    /**
     * @return the time unit of the model time unit
     */
    public static TimeUnits valueOf(ModelTimeUnitEnum unit) {
        return unit.toObjectModelTimeUnits();
    }

    /**
     * @return the engine's time unit of the same name
     */
    public com.miremex.engine.TimeUnits getEngineUnits() {
        return com.miremex.engine.TimeUnits.valueOf(name());
    }

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.TIME;
    }
}
