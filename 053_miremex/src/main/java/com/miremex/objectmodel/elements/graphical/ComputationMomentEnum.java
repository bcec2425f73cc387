package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the computation moment setting of model elements.
 */
public enum ComputationMomentEnum {
    AT_MODEL_TIME,
    AT_CALENDAR_DATE

}
