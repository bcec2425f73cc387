package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * The value given to a parameter; a null value means the parameter's default value.
 */
public interface OMParamValue extends OMAbstractModelElement {

    OMParameter getParameter();

    ICodeValue getValue();

    void setValue(ICodeValue value);
}
