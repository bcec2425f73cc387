package com.miremex.objectmodel.elements;

/**
 * A value an embedded object gives to a parameter of its class, by the parameter's name.
 */
public interface ParamNameValue {

    String getName();

    ICodeValue getValue();
}
