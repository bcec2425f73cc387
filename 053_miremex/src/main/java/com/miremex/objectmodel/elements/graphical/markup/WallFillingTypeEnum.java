package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Values of the wall filling type setting of model elements.
 */
public enum WallFillingTypeEnum {
    NO_FILL,
    SOLID_FILL,
    HATCHED_AREA
}
