/*
 * Adds the formula, value, constant and external settings shared by formula-based system-dynamics
 * variables on top of DynamicVariable's position, dimensions and children. The setters only store
 * what they receive; nothing here chooses between formula and value by the constant flag.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A system-dynamics variable given by a formula, or by its value when it is constant.
 */
public abstract class AbstractFormulaVariable extends DynamicVariable implements OMAbstractFormulaVariable {

    @CodeField
    @Property("Formula")
    private ICodeValue formula;
    @CodeField
    @Property("Value")
    private ICodeValue value;
    /**
     * Both flags start false, so a new variable is neither constant nor external until set.
     */
    private boolean constant;
    private boolean external;

    @Override
    public ICodeValue getFormula() {
        return formula;
    }

    @Override
    public void setFormula(ICodeValue formula) {
        this.formula = formula;
    }

    @Override
    public ICodeValue getValue() {
        return value;
    }

    @Override
    public void setValue(ICodeValue value) {
        this.value = value;
    }

    @Override
    public boolean isConstant() {
        return constant;
    }

    @Override
    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    @Override
    public boolean isExternal() {
        return external;
    }

    @Override
    public void setExternal(boolean external) {
        this.external = external;
    }
}
