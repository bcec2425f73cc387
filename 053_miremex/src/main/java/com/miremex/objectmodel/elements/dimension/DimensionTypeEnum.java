package com.miremex.objectmodel.elements.dimension;

/**
 * Values of the dimension type setting of model elements.
 */
public enum DimensionTypeEnum {
    range,
    enumeration
}
