package com.miremex.objectmodel.elements.agents;

/**
 * Values of the neigborhood type setting of model elements.
 */
public enum NeigborhoodTypeEnum {
    MOORE,
    EUCLIDIAN
}
