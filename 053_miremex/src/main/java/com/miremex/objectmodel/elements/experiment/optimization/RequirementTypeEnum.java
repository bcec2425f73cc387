package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Values of the requirement type setting of model elements.
 */
public enum RequirementTypeEnum {
    LESS_OR_EQUAL,
    MORE_OR_EQUAL
}
