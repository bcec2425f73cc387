package com.miremex.objectmodel.elements.graphical.variables;

/**
 * A dynamic variable of a system-dynamics diagram.
 */
public class DynamicVariable extends AbstractFormulaVariable implements OMDynamicVariable {
}
