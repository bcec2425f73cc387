package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the light type setting of model elements.
 */
public enum LightTypeEnum {
    ambient,
    directional,
    point,
    spot
}
