package com.miremex.objectmodel.elements.agents;

/**
 * Values of the space type setting of model elements.
 */
public enum SpaceTypeEnum {
    GIS,
    CONTINUOUS,
    DISCRETE
}
