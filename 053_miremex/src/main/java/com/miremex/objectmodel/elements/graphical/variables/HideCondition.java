package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A condition on another parameter's value under which a parameter is hidden.
 */
public class HideCondition implements OMHideCondition {

    private final Parameter parameter;
    private final OperationEnum operation;
    private final ICodeValue value;

    public HideCondition(Parameter parameter, OperationEnum operation, ICodeValue value) {
        this.parameter = parameter;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public Parameter getParameter() {
        return parameter;
    }

    @Override
    public OperationEnum getOperation() {
        return operation;
    }

    @Override
    public ICodeValue getValue() {
        return value;
    }
}
