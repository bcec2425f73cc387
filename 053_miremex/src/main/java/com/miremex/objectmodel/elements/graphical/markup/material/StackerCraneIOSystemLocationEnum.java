package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the stacker crane iosystem location setting of model elements.
 */
public enum StackerCraneIOSystemLocationEnum {
    FRONT_LEFT,
    FRONT_RIGHT,
    BACK_LEFT,
    BACK_RIGHT
}
