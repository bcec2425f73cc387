package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * Values of the double compare type setting of model elements.
 */
public enum DoubleCompareTypeEnum {
    GREATER,
    GREATER_OR_EQUALS,
    LESS,
    LESS_OR_EQUALS,
    EQUALS,
    NOT_EQUALS
}
