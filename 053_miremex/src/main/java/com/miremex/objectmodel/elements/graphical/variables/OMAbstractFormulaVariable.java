package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A system-dynamics variable given by a formula, or by a value when it is constant.
 */
public interface OMAbstractFormulaVariable extends OMDynamicVariable {

    ICodeValue getFormula();

    void setFormula(ICodeValue formula);

    default void setFormula(String formula) {
        setFormula(new CodeValue(formula));
    }

    /**
     * @return the value of a constant variable
     */
    ICodeValue getValue();

    void setValue(ICodeValue value);

    default void setValue(String value) {
        setValue(new CodeValue(value));
    }

    boolean isConstant();

    void setConstant(boolean constant);

    /**
     * @return true if the value comes from outside the agent type
     */
    boolean isExternal();

    void setExternal(boolean external);
}
