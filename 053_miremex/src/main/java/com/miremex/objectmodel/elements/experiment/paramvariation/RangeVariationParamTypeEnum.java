package com.miremex.objectmodel.elements.experiment.paramvariation;

/**
 * Values of the range variation param type setting of model elements.
 */
public enum RangeVariationParamTypeEnum {
    RANGE,
    FIXED
}
