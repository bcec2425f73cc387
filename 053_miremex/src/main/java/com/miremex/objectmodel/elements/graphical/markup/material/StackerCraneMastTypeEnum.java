package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the stacker crane mast type setting of model elements.
 */
public enum StackerCraneMastTypeEnum {
    SINGLE,
    DOUBLE
}
