package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Values of the overhead crane type setting of model elements.
 */
public enum OverheadCraneType {
    bridge,
    gantry
}
