package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the light predefined type setting of model elements.
 */
public enum LightPredefinedTypeEnum {
    STREET_LIGHT,
    CAR_HEADLIGHT,
    DAYLIGHT,
    MOONLIGHT,
    CUSTOM
}
