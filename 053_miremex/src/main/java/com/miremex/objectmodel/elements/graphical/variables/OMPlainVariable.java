package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICustomModifierCode;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A variable holding a value that the model changes as it runs.
 */
public interface OMPlainVariable extends OMVariable, ICustomModifierCode {

    ICodeValue getInitialValue();

    void setInitialValue(ICodeValue initialValue);

    boolean isConstant();

    void setConstant(boolean constant);

    boolean isStaticVariable();

    void setStaticVariable(boolean staticVariable);
}
