package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Values of the constraint type setting of model elements.
 */
public enum ConstraintTypeEnum {
    LESS_OR_EQUAL,
    EQUALS,
    MORE_OR_EQUAL
}
