package com.miremex.objectmodel.elements.experiment;

/**
 * Values of the stop options setting of model elements.
 */
public enum StopOptionsEnum {
    STOP_AT_DATE,
    STOP_AT_TIME,
    STOP_NEVER
}
