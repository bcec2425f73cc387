package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the custom distribution type setting of model elements.
 */
public enum CustomDistributionTypeEnum {
    CONTINUOUS,
    DISCRETE,
    OPTIONS
}
