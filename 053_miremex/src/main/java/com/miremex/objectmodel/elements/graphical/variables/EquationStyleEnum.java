package com.miremex.objectmodel.elements.graphical.variables;

/**
 * Values of the equation style setting of model elements.
 */
public enum EquationStyleEnum {
    custom,
    classic
}
