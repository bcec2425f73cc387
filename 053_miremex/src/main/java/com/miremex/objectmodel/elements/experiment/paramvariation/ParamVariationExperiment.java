package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ConditionBase;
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

    public ParameterValuesStore<Parameter, FreeformParamValue> getFreeformParamValues() { return freeformParamValues; }
    public ParameterValuesStore<Parameter, RangeVariationParamValue> getRangeVariationParamValues() { return rangeVariationParamValues; }
    public boolean isUseFreeformParameters() { return useFreeformParameters; }
    public void setUseFreeformParameters(boolean useFreeformParameters) { this.useFreeformParameters = useFreeformParameters; }
    /** @return the number of runs of the freeform mode */
    public int getNumberOfRuns() { return numberOfRuns; }
    public void setNumberOfRuns(int numberOfRuns) { this.numberOfRuns = numberOfRuns; }

    private final ParamVariationModelTimeProperties modelTimeProperties = new ParamVariationModelTimeProperties();
    private final ParamVariationPresentationProperties presentationProperties = new ParamVariationPresentationProperties();
    private final ParamVariationReplicationProperties replicationProperties = new ParamVariationReplicationProperties();

    @Override public ParamVariationModelTimeProperties getModelTimeProperties() { return modelTimeProperties; }
    @Override public ParamVariationPresentationProperties getPresentationProperties() { return presentationProperties; }
    public ParamVariationReplicationProperties getReplicationProperties() { return replicationProperties; }

    {
        setAfterSimulationRunCode("");
        setAfterExperimentCode("");
    }

    /**
     * @return the name of the code property the stop condition's expression is, as code fields find it
     *         ("Stop Condition " and its index)
     */
    public String formatPropertyNameForStopCondition(ConditionBase condition) {
        return "Stop Condition " + modelTimeProperties.getAdditionalStopConditions().indexOf(condition);
    }
}
