/*
 * Whether the optimizer seeks the objective's minimum or its maximum.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

public enum ObjectiveEnum {
    MINIMIZE, MAXIMIZE;
}
