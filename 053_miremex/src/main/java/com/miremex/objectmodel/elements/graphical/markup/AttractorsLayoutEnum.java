package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Values of the attractors layout setting of model elements.
 */
public enum AttractorsLayoutEnum {
    random,
    arranged
}
