package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

/**
 * The value given to a parameter; a null value means the parameter's default value.
 */
public class ParamValue extends AbstractModelElement implements OMParamValue {

    private final OMParameter parameter;
    private ICodeValue value;

    public ParamValue(OMAbstractModelElement parent, OMParameter parameter, ICodeValue value) {
        setParent(parent);
        this.parameter = parameter;
        this.value = value;
    }

    /** The parameters of the model are all {@link Parameter}s. */
    @Override
    public Parameter getParameter() {
        return (Parameter) parameter;
    }

    @Override
    public ICodeValue getValue() {
        return value;
    }

    @Override
    public void setValue(ICodeValue value) {
        this.value = value;
    }

    /**
     * @return the value given, else the parameter's default value
     */
    public ICodeValue getActualValue() {
        return value != null ? value : parameter.getDefaultValue();
    }
}
