package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A condition on another parameter's value under which a parameter is hidden.
 */
public interface OMHideCondition {

    ICodeValue getValue();

    OMParameter getParameter();
    OperationEnum getOperation();
}
