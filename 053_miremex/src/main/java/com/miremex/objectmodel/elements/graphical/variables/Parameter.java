package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A parameter of an agent type or experiment.
 */
public class Parameter extends Variable implements OMParameter {

    private ICodeValue defaultValue;

    @Override
    public ICodeValue getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(ICodeValue defaultValue) {
        this.defaultValue = defaultValue;
    }
}
