package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import com.miremex.objectmodel.elements.experiment.Experiment;

/**
 * Optimization experiment of a model.
 */
public class OptimizationExperiment extends Experiment implements OMOptimizationExperiment {

    private final ParameterValuesStore<Parameter, OptimizationExperimentParamValue> parameterValuesStore = new ParameterValuesStore<>();
    @Override public ParameterValuesStore<Parameter, OptimizationExperimentParamValue> getParameterValuesStore() { return parameterValuesStore; }
}
