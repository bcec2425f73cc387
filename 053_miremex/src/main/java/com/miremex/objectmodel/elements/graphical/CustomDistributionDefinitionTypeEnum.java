package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the custom distribution definition type setting of model elements.
 */
public enum CustomDistributionDefinitionTypeEnum {
    OPTIONS,
    FREQUENCY_TABLE,
    OBSERVED_SAMPLES,
    RANGES,
    HISTOGRAM,
    PDF,
    SAMPLE

}
