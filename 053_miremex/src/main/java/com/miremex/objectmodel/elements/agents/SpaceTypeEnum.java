package com.miremex.objectmodel.elements.agents;

/**
 * Values of the space type setting of model elements.
 */
public enum SpaceTypeEnum {
    GIS,
    CONTINUOUS,
    CONTINUOUS_3D,
    DISCRETE
}
