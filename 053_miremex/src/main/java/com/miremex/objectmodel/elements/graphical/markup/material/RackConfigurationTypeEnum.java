package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the rack configuration type setting of model elements.
 */
public enum RackConfigurationTypeEnum {
    SINGLE_BAY,
    BACK_TO_BACK
}
