package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the jib crane type setting of model elements.
 */
public enum JibCraneType {
    industrial,
    towerCatHead,
    towerFlatTop
}
