package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Values of the snap to setting of model elements.
 */
public enum SnapToEnum {
    REFERENCE_DATE
}
