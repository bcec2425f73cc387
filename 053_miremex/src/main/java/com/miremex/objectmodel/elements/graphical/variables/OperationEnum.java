package com.miremex.objectmodel.elements.graphical.variables;

/**
 * Values of the operation setting of model elements.
 */
public enum OperationEnum {
    NOT_EQUALS,
    EQUALS
}
