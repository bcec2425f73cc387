package com.miremex.objectmodel.elements.graphical.shapes.lines;

/**
 * Values of the enum line style setting of model elements.
 */
public enum EnumLineStyle {
    SOLID,
    DOTTED,
    DASHED
}
