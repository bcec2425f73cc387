package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;

/**
 * Optimization experiment of a model.
 */
public class OptimizationExperiment extends MultipleRunsExperiment implements OMOptimizationExperiment {

    private final ParameterValuesStore<Parameter, OptimizationExperimentParamValue> parameterValuesStore = new ParameterValuesStore<>();
    @Override public ParameterValuesStore<Parameter, OptimizationExperimentParamValue> getParameterValuesStore() { return parameterValuesStore; }

    // what the optimizer seeks: the objective's extreme
    private ObjectiveEnum objective = ObjectiveEnum.MINIMIZE;
    private String objectiveFunctionCode = "";
    public ObjectiveEnum getObjective() { return objective; }
    public void setObjective(ObjectiveEnum objective) { this.objective = objective; }
    public String getObjectiveFunctionCode() { return objectiveFunctionCode; }
    public void setObjectiveFunctionCode(String objectiveFunctionCode) { this.objectiveFunctionCode = objectiveFunctionCode; }
}
