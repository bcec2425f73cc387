package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the dencity map color scheme setting of model elements.
 */
public enum DencityMapColorSchemeEnum {
    CUSTOM,
    LOGARITHMIC,
    LINEAR
}
