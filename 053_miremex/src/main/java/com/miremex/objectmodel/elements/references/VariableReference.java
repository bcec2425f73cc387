package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

/**
 * A reference to a variable by its compound name (name and, for an array, its subscripts, as
 * "stock[a, b]"); resolved when the variable is set.
 */
public class VariableReference implements OMVariableReference {
    private final String compoundName;
    private OMVariable variable;

    public VariableReference(String compoundName) {
        this.compoundName = compoundName;
    }

    @Override
    public String getCompoundName() {
        return compoundName;
    }

    @Override
    public OMVariable getVariable() {
        return variable;
    }

    public void setVariable(OMVariable variable) {
        this.variable = variable;
    }

    @Override
    public OMVariable getElement() {
        return variable;
    }

    /**
     * @return the name without subscripts
     */
    @Override
    public String getElementName() {
        int bracket = compoundName.indexOf('[');
        return bracket < 0 ? compoundName.trim() : compoundName.substring(0, bracket).trim();
    }

    @Override
    public boolean isResolved() {
        return variable != null;
    }

    @Override
    public boolean referencesTo(IReferencable element) {
        return element != null && element == variable;
    }

    @Override
    public String toString() {
        return compoundName;
    }
}
