package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the value type setting of model elements.
 */
public enum ValueTypeEnum {
    onOff,
    integer,
    double_
}
