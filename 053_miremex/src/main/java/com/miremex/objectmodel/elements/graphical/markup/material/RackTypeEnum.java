package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the rack type setting of model elements.
 */
public enum RackTypeEnum {
    DRIVE_THROUGH,
    GRAVITY,
    PUSH_BACK,
    CUSTOM,
    SELECTIVE
}
