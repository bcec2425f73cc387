/*
 * Stores a generic parameter's settings in plain fields: whether it is an agent generic type, a
 * label, and a value. The value is held as an IStringCodeValue and marked @CodeField with the
 * display name "Value".
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.IStringCodeValue;

import com.miremex.objectmodel.elements.ICodeValue;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A type parameter of a generic agent type; its name is the type variable.
 */
public class GenericParameter extends AbstractModelElement implements OMGenericParameter {

    private boolean agentGenericType;
    @Override public boolean isAgentGenericType() { return agentGenericType; }
    public void setAgentGenericType(boolean agentGenericType) { this.agentGenericType = agentGenericType; }
    private String label;
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    /**
     * getValue and setValue pass the same IStringCodeValue object straight through, and the field
     * stays null until it is set.
     */
    @CodeField
    @Property("Value")
    private IStringCodeValue value;
    @Override public IStringCodeValue getValue() { return value; }
    public void setValue(IStringCodeValue value) { this.value = value; }
}
