package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.AbstractModelElement;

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
}
