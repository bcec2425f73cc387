package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * The value range of a parameter varied by an optimization experiment.
 */
public interface OMOptimizationExperimentParamValue extends OMAbstractModelElement {

    OptimizationParamTypeEnum getType();

    /**
     * @return the parameter of the experiment's root agent type the value is for
     */
    OMParameter getParameter();
}
