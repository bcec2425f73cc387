package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the statistics type setting of model elements.
 */
public enum StatisticsTypeEnum {
    count,
    average,
    sum,
    min,
    max
}
