package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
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

    private final ParamVariationModelTimeProperties modelTimeProperties = new ParamVariationModelTimeProperties();
    private final ParamVariationPresentationProperties presentationProperties = new ParamVariationPresentationProperties();
    private final ParamVariationReplicationProperties replicationProperties = new ParamVariationReplicationProperties();
    private RandomNumberGenerationType randomNumberGenerationType = RandomNumberGenerationType.randomSeed;
    private long seedValue = 1;
    private String customGeneratorCode;
    private String initialSetupCode;
    private String beforeSimulationRunCode;
    private String afterIterationCode;
    private String beforeEachExperimentRunCode;
    private boolean loadRootFromSnapshot;
    private String snapshotFileName;

    @Override public ParamVariationModelTimeProperties getModelTimeProperties() { return modelTimeProperties; }
    @Override public ParamVariationPresentationProperties getPresentationProperties() { return presentationProperties; }
    public ParamVariationReplicationProperties getReplicationProperties() { return replicationProperties; }
    public RandomNumberGenerationType getRandomNumberGenerationType() { return randomNumberGenerationType; }
    public void setRandomNumberGenerationType(RandomNumberGenerationType randomNumberGenerationType) { this.randomNumberGenerationType = randomNumberGenerationType; }
    public long getSeedValue() { return seedValue; }
    public void setSeedValue(long seedValue) { this.seedValue = seedValue; }
    public String getCustomGeneratorCode() { return customGeneratorCode; }
    public void setCustomGeneratorCode(String customGeneratorCode) { this.customGeneratorCode = customGeneratorCode; }
    public String getInitialSetupCode() { return initialSetupCode; }
    public void setInitialSetupCode(String initialSetupCode) { this.initialSetupCode = initialSetupCode; }
    public String getBeforeSimulationRunCode() { return beforeSimulationRunCode; }
    public void setBeforeSimulationRunCode(String beforeSimulationRunCode) { this.beforeSimulationRunCode = beforeSimulationRunCode; }
    public String getAfterIterationCode() { return afterIterationCode; }
    public void setAfterIterationCode(String afterIterationCode) { this.afterIterationCode = afterIterationCode; }
    public String getBeforeEachExperimentRunCode() { return beforeEachExperimentRunCode; }
    public void setBeforeEachExperimentRunCode(String beforeEachExperimentRunCode) { this.beforeEachExperimentRunCode = beforeEachExperimentRunCode; }
    public boolean isLoadRootFromSnapshot() { return loadRootFromSnapshot; }
    public void setLoadRootFromSnapshot(boolean loadRootFromSnapshot) { this.loadRootFromSnapshot = loadRootFromSnapshot; }
    public String getSnapshotFileName() { return snapshotFileName; }
    public void setSnapshotFileName(String snapshotFileName) { this.snapshotFileName = snapshotFileName; }

    /**
     * @return the name of the code property the stop condition's expression is, as code fields find it
     *         ("Stop Condition " and its index)
     */
    public String formatPropertyNameForStopCondition(ConditionBase condition) {
        return "Stop Condition " + modelTimeProperties.getAdditionalStopConditions().indexOf(condition);
    }
}
