package com.miremex.objectmodel.support.indication;

/**
 * Values of the indicator reason setting of model elements.
 */
public enum IndicatorReasonEnum {
    JAVA_COMPILE_INDICATOR,
    UNRESOLVED_REFERENCE
}
