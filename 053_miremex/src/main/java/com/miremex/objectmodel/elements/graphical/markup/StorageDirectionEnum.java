package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Values of the storage direction setting of model elements.
 */
public enum StorageDirectionEnum {
    noDirection,
    leftToRight,
    rightToLeft
}
