package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the line arrow setting of model elements.
 */
public enum LineArrowEnum {
    NONE,
    THIN,
    FILLED
}
