package com.miremex.objectmodel.elements.graphical.variables;

/**
 * An auxiliary variable of a system-dynamics diagram.
 */
public interface OMAuxVariable extends OMAbstractFormulaVariable {
}
