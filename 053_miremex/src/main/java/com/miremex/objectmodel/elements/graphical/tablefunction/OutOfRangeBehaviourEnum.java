package com.miremex.objectmodel.elements.graphical.tablefunction;

/**
 * Values of the out of range behaviour setting of model elements.
 */
public enum OutOfRangeBehaviourEnum {
    NEAREST,
    ERROR,
    REPEATING,
    CUSTOM,
    EXTRAPOLATE
}
