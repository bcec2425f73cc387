package com.miremex.objectmodel.support.indication;

/**
 * Values of the indicator type setting of model elements.
 */
public enum IndicatorTypeEnum {
    ERROR,
    WARNING
}
