package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

/**
 * Param Variation experiment of a model.
 */
public class ParamVariationExperiment extends MultipleRunsExperiment implements OMParamVariationExperiment {

    // the values listed one per run (freeform) or the ranges varied (range variation), as the experiment is set
    private final ParameterValuesStore<Parameter, FreeformParamValue> freeformParamValues = new ParameterValuesStore<>();
    private final ParameterValuesStore<Parameter, RangeVariationParamValue> rangeVariationParamValues = new ParameterValuesStore<>();
    private boolean useFreeformParameters;
    private int numberOfRuns = 10;
    private String afterSimulationRunCode = "";
    private String afterExperimentCode = "";

    public ParameterValuesStore<Parameter, FreeformParamValue> getFreeformParamValues() { return freeformParamValues; }
    public ParameterValuesStore<Parameter, RangeVariationParamValue> getRangeVariationParamValues() { return rangeVariationParamValues; }
    public boolean isUseFreeformParameters() { return useFreeformParameters; }
    public void setUseFreeformParameters(boolean useFreeformParameters) { this.useFreeformParameters = useFreeformParameters; }
    /** @return the number of runs of the freeform mode */
    public int getNumberOfRuns() { return numberOfRuns; }
    public void setNumberOfRuns(int numberOfRuns) { this.numberOfRuns = numberOfRuns; }
    public String getAfterSimulationRunCode() { return afterSimulationRunCode; }
    public void setAfterSimulationRunCode(String afterSimulationRunCode) { this.afterSimulationRunCode = afterSimulationRunCode; }
    public String getAfterExperimentCode() { return afterExperimentCode; }
    public void setAfterExperimentCode(String afterExperimentCode) { this.afterExperimentCode = afterExperimentCode; }
}
