package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The value range of a parameter varied by an optimization experiment.
 */
public interface OMOptimizationExperimentParamValue extends OMAbstractModelElement {

    OptimizationParamTypeEnum getType();
}
