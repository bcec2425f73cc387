package com.miremex.objectmodel.elements.agents;

/**
 * Values of the network type setting of model elements.
 */
public enum NetworkTypeEnum {
    RANDOM,
    RING_LATTICE,
    SMALL_WORLD,
    DISTANCE_BASED,
    SCALE_FREE,
    USER_DEF
}
