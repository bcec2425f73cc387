/*
 * Holds how a parameter-variation experiment ranges over a parameter: a type choosing range or
 * fixed, plus from, to and step code values. It extends FreeformParamValue, so it also carries the
 * parameter and an expression, and the parent is set only when an experiment is passed in.
 */
package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The values a parameter-variation experiment gives a parameter over a range: from, to, step.
 */
public class RangeVariationParamValue extends FreeformParamValue implements OMRangeVariationParamValue {

    /**
     * There is no default, so this is null until setType is called.
     */
    private RangeVariationParamTypeEnum type;
    /**
     * Each of from, to and step starts as a CodeValue holding an empty string.
     */
    @CodeField
    @Property("From")
    private CodeValue from = new CodeValue("");
    @CodeField
    @Property("To")
    private CodeValue to = new CodeValue("");
    @CodeField
    @Property("Step")
    private CodeValue step = new CodeValue("");

    public RangeVariationParamValue(ParamVariationExperiment experiment, Parameter parameter) {
        super(experiment, parameter);
    }

    public RangeVariationParamTypeEnum getType() { return type; }
    public void setType(RangeVariationParamTypeEnum type) { this.type = type; }
    public CodeValue getFrom() { return from; }
    public void setFrom(CodeValue from) { this.from = from; }
    public CodeValue getTo() { return to; }
    public void setTo(CodeValue to) { this.to = to; }
    public CodeValue getStep() { return step; }
    public void setStep(CodeValue step) { this.step = step; }
}
