package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * Values of the labels position setting of model elements.
 */
public enum LabelsPositionEnum {
    NONE,
    DEFAULT,
    OPPOSITE
}
