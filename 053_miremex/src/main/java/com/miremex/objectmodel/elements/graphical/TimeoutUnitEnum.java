package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the timeout unit setting of model elements.
 */
public enum TimeoutUnitEnum {
    MODEL_TIME_UNIT,
    SECOND,
    MINUTE,
    HOUR,
    DAY,
    WEEK,
    MONTH,
    YEAR
}
