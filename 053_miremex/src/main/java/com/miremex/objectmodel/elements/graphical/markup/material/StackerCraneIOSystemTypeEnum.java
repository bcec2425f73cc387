package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the stacker crane iosystem type setting of model elements.
 */
public enum StackerCraneIOSystemTypeEnum {
    CONVEYOR,
    POINT_NODE
}
