package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the overhead crane girder type setting of model elements.
 */
public enum OverheadCraneGirderType {
    singleFlat,
    doubleTie
}
