package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.references.OMDimensionReference;

import java.util.ArrayList;

import java.util.List;

/**
 * A dynamic variable of a system-dynamics diagram.
 */
public class DynamicVariable extends AbstractFormulaVariable implements OMDynamicVariable {

    private final List<OMDimensionReference> dimensionReferences = new ArrayList<>();

    /**
     * @return the dimensions of the variable when it is an array
     */
    @Override
    public List<OMDimensionReference> getDimensionReferences() {
        return dimensionReferences;
    }
}
