package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the alignment setting of model elements.
 */
public enum AlignmentEnum {
    CENTER,
    LEFT,
    RIGHT
}
