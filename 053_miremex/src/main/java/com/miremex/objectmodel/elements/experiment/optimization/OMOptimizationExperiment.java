/*
 * Read view of an optimization experiment whose wildcard store type lets
 * OptimizationExperimentParamValue.getParameter scan its entries without the concrete parameter
 * class.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperiment;

/**
 * An optimization experiment.
 */
public interface OMOptimizationExperiment extends OMMultipleRunsExperiment {

    ParameterValuesStore<? extends OMParameter, ? extends OMOptimizationExperimentParamValue> getParameterValuesStore();
}
