package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the density map type setting of model elements.
 */
public enum DensityMapTypeEnum {
    PEDESTRIAN,
    TRANSPORTER,
    CONVEYOR,
    RAILROAD
}
