package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the lift platform drawing type setting of model elements.
 */
public enum LiftPlatformDrawingTypeEnum {
    FLAT,
    ROLLER
}
