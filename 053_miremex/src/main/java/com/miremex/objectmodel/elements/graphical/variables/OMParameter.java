package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A parameter: a value given from outside when an agent is created.
 */
public interface OMParameter extends OMVariable {

    ICodeValue getDefaultValue();

    void setDefaultValue(ICodeValue defaultValue);
}
