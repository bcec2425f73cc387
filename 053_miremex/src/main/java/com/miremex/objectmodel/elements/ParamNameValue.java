package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * A value an embedded object gives to a parameter of its class, by the parameter's name.
 */
public class ParamNameValue implements OMParamNameValue {

    private final String name;
    private ICodeValue value;

    /**
     * @param parameter the parameter, when known (the value is found by its name)
     */
    public ParamNameValue(String name, ICodeValue value, OMParameter parameter) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ICodeValue getValue() {
        return value;
    }

    @Override
    public void setValue(ICodeValue value) {
        this.value = value;
    }
}
