package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /**
     * @return a value for each parameter of the agent type, in the order of the parameters: the value kept by the
     *         parameter's name in byName, else a new value holding null (the default), kept there
     */
    public static List<ParamValue> valuesOf(OMAbstractModelElement parent, OMActiveObjectClass agentType, Map<String, ParamValue> byName) {
        List<ParamValue> values = new ArrayList<>();
        if (agentType == null) {
            return values;
        }
        for (OMParameter parameter : agentType.getParameters()) {
            ParamValue value = byName.get(parameter.getName());
            if (value == null || value.getParameter() != parameter) {
                value = new ParamValue(parent, parameter, value != null ? value.getValue() : null);
                byName.put(parameter.getName(), value);
            }
            values.add(value);
        }
        return values;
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
