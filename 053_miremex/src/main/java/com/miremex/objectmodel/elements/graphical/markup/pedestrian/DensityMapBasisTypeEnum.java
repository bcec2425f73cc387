package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the density map basis type setting of model elements.
 */
public enum DensityMapBasisTypeEnum {
    SPACE,
    NETWORK
}
