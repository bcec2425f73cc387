package com.miremex.objectmodel.elements.graphical.variables;

/**
 * A dynamic variable of a system-dynamics diagram.
 */
public interface OMDynamicVariable extends OMAbstractFormulaVariable {
}
