package com.miremex.objectmodel.elements.graphical.controls;

/**
 * Values of the navigation type setting of model elements.
 */
public enum NavigationTypeEnum {
    full,
    limitedToZAboveZero,
    rotationOnly,
    none
}
