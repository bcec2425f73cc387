package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Values of the path type setting of model elements.
 */
public enum PathTypeEnum {
    dashedLine,
    line,
    road,
    railroad,
    conveyor
}
