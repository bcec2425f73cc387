/*
 * Holds a local variable block's declaration as a type code, a final flag and an initial value
 * code, all plain get and set fields with no checks.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A local variable block of an action chart: declares a variable for the blocks after it.
 */
public class LocalVariable extends AbstractActionElement implements OMLocalVariable {

    @CodeField
    @Property("Type")
    private String type;
    /**
     * Starts false, so a new block declares a variable that is not final.
     */
    private boolean constant;
    /**
     * Starts null; the interface treats an empty value as the type's default.
     */
    @CodeField
    @Property("Initial Value")
    private String initialValue;

    @Override public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    @Override public boolean isConstant() { return constant; }
    public void setConstant(boolean constant) { this.constant = constant; }
    @Override public String getInitialValue() { return initialValue; }
    public void setInitialValue(String initialValue) { this.initialValue = initialValue; }
}
