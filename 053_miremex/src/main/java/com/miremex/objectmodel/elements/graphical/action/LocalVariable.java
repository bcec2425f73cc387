package com.miremex.objectmodel.elements.graphical.action;

/**
 * A local variable block of an action chart: declares a variable for the blocks after it.
 */
public class LocalVariable extends AbstractActionElement implements OMLocalVariable {

    private String type;
    private boolean constant;
    private String initialValue;

    @Override public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    @Override public boolean isConstant() { return constant; }
    public void setConstant(boolean constant) { this.constant = constant; }
    @Override public String getInitialValue() { return initialValue; }
    public void setInitialValue(String initialValue) { this.initialValue = initialValue; }
}
