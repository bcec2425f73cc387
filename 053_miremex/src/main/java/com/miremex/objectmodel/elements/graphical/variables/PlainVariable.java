/*
 * Adds to a variable its initial value, held as code, and flags for being constant, static and
 * saved in snapshots.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A variable of an agent type or experiment.
 */
public class PlainVariable extends Variable implements OMPlainVariable {

    /**
     * Marked as code and shown as "Initial Value"; null until set.
     */
    @CodeField
    @Property("Initial Value")
    private ICodeValue initialValue;
    private boolean constant;
    private boolean staticVariable;

    @Override
    public ICodeValue getInitialValue() {
        return initialValue;
    }

    @Override
    public void setInitialValue(ICodeValue initialValue) {
        this.initialValue = initialValue;
    }

    @Override
    public boolean isConstant() {
        return constant;
    }

    @Override
    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    @Override
    public boolean isStaticVariable() {
        return staticVariable;
    }

    @Override
    public void setStaticVariable(boolean staticVariable) {
        this.staticVariable = staticVariable;
    }
    /**
     * Starts true, so a new variable is saved in snapshots unless the flag is cleared.
     */
    private boolean saveInSnapshot = true;
    public boolean isSaveInSnapshot() { return saveInSnapshot; }
    public void setSaveInSnapshot(boolean saveInSnapshot) { this.saveInSnapshot = saveInSnapshot; }
}
