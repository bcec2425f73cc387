package com.miremex.objectmodel.elements;

/**
 * A parameter value given by the parameter's name.
 */
public interface OMParamNameValue {

    String getName();


    ICodeValue getValue();

    void setValue(ICodeValue value);
}
