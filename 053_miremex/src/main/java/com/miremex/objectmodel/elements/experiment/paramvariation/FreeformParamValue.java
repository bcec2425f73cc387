package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The value a parameter-variation experiment gives a parameter in each run: an expression evaluated per run.
 */
public class FreeformParamValue extends AbstractModelElement implements OMFreeformParamValue {

    private final Parameter parameter;
    @CodeField
    @Property("Expression")
    private CodeValue expression = new CodeValue("");

    /**
     * @param experiment the experiment that keeps the value, or null while it is not in one yet
     */
    public FreeformParamValue(ParamVariationExperiment experiment, Parameter parameter) {
        this.parameter = parameter;
        if (experiment != null) {
            setParent(experiment);
        }
    }

    @Override
    public Parameter getParameter() {
        return parameter;
    }

    public CodeValue getExpression() {
        return expression;
    }

    public void setExpression(CodeValue expression) {
        this.expression = expression;
    }
}
