package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICustomModifierCode;

import com.miremex.objectmodel.elements.references.OMDimensionReference;
import java.util.List;

/**
 * A dynamic variable of a system-dynamics diagram.
 */
public interface OMDynamicVariable extends OMAbstractFormulaVariable, ICustomModifierCode {

    List<OMDimensionReference> getDimensionReferences();
}
