package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A predefined value offered by a parameter's editor control.
 */
public class PredefParamValue extends AbstractModelElement implements OMPredefParamValue {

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
