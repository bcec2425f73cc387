package com.miremex.objectmodel.elements.agents;

/**
 * Values of the layout type setting of model elements.
 */
public enum LayoutTypeEnum {
    USER_DEF,
    RANDOM,
    ARRANGED,
    RING,
    SPRING_MASS
}
