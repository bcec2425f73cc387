package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the representation type setting of model elements.
 */
public enum RepresentationTypeEnum {
    week,
    calendar,
    timeUnits

}
