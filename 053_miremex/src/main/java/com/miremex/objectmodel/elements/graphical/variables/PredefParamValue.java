/*
 * Stores the code value of one predefined choice; a ParameterEditor keeps a list of these.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A predefined value offered by a parameter's editor control.
 */
public class PredefParamValue extends AbstractModelElement implements OMPredefParamValue {

    /**
     * Marked as code and shown as "Value"; null until set.
     */
    @CodeField
    @Property("Value")
    private ICodeValue value;

    @Override
    public ICodeValue getValue() {
        return value;
    }

    @Override
    public void setValue(ICodeValue value) {
        this.value = value;
    }
}
