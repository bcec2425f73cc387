package com.miremex.objectmodel.elements.graphical;

/**
 * Values of the line arrow position setting of model elements.
 */
public enum LineArrowPositionEnum {
    CENTER,
    END
}
