package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * Values of the railway switch type setting of model elements.
 */
public enum RailwaySwitchType {
    ALL_TO_ALL,
    SINGLE_SLIP,
    DOUBLE_SLIP
}
