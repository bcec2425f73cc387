package com.miremex.objectmodel.elements.units;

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
    YEAR
}
