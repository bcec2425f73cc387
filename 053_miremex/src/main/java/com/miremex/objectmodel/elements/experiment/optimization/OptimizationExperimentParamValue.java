package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.Map;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * How an optimization experiment varies a parameter: fixed, or over a range.
 */
public class OptimizationExperimentParamValue extends AbstractModelElement implements OMOptimizationExperimentParamValue {

    private OptimizationParamTypeEnum type = OptimizationParamTypeEnum.FIXED;

    @Override
    public OptimizationParamTypeEnum getType() {
        return type;
    }

    public void setType(OptimizationParamTypeEnum type) {
        this.type = type;
    }

    // the bounds of a varied parameter
    @CodeField
    @Property("Min")
    private CodeValue min = new CodeValue("");
    @CodeField
    @Property("Max")
    private CodeValue max = new CodeValue("");
    public CodeValue getMin() { return min; }
    public void setMin(CodeValue min) { this.min = min; }
    public CodeValue getMax() { return max; }
    public void setMax(CodeValue max) { this.max = max; }

    // the value of a fixed parameter, the step of a discrete one and the value the search starts from
    @CodeField
    @Property("Value")
    private CodeValue value = new CodeValue("");
    @CodeField
    @Property("Step")
    private CodeValue step = new CodeValue("");
    @CodeField
    @Property("Suggested Value")
    private CodeValue suggestedValue = new CodeValue("");
    public CodeValue getValue() { return value; }
    public void setValue(CodeValue value) { this.value = value; }
    public CodeValue getStep() { return step; }
    public void setStep(CodeValue step) { this.step = step; }
    public CodeValue getSuggestedValue() { return suggestedValue; }
    public void setSuggestedValue(CodeValue suggestedValue) { this.suggestedValue = suggestedValue; }

    /**
     * @return the parameter this value is kept for in its experiment's store, or null if the value is not in an
     *         optimization experiment's store
     */
    @Override
    public OMParameter getParameter() {
        if (getParent() instanceof OMOptimizationExperiment experiment) {
            for (Map.Entry<? extends OMParameter, ? extends OMOptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet()) {
                if (entry.getValue() == this) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
