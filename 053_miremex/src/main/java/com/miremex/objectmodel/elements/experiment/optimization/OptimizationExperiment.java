package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;

import java.util.ArrayList;
import java.util.List;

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


    private final List<Constraint> constraints = new ArrayList<>();
    private final List<Requirement> requirements = new ArrayList<>();
    public List<Constraint> getConstraints() { return constraints; }
    public List<Requirement> getRequirements() { return requirements; }

    private final OptimizationModelTimeProperties modelTimeProperties = new OptimizationModelTimeProperties();
    private final ReplicationProperties replicationProperties = new ReplicationProperties();
    @Override public OptimizationModelTimeProperties getModelTimeProperties() { return modelTimeProperties; }
    public ReplicationProperties getReplicationProperties() { return replicationProperties; }

    // The user's code at the points of the optimization; null where there is none.
    private String initialSetupCode;
    private String beforeEachExperimentRunCode;
    private String beforeSimulationRunCode;
    private String afterSimulationRunCode;
    private String afterIterationCode;
    private String afterExperimentCode;
    public String getInitialSetupCode() { return initialSetupCode; }
    public void setInitialSetupCode(String initialSetupCode) { this.initialSetupCode = initialSetupCode; }
    public String getBeforeEachExperimentRunCode() { return beforeEachExperimentRunCode; }
    public void setBeforeEachExperimentRunCode(String beforeEachExperimentRunCode) { this.beforeEachExperimentRunCode = beforeEachExperimentRunCode; }
    public String getBeforeSimulationRunCode() { return beforeSimulationRunCode; }
    public void setBeforeSimulationRunCode(String beforeSimulationRunCode) { this.beforeSimulationRunCode = beforeSimulationRunCode; }
    public String getAfterSimulationRunCode() { return afterSimulationRunCode; }
    public void setAfterSimulationRunCode(String afterSimulationRunCode) { this.afterSimulationRunCode = afterSimulationRunCode; }
    public String getAfterIterationCode() { return afterIterationCode; }
    public void setAfterIterationCode(String afterIterationCode) { this.afterIterationCode = afterIterationCode; }
    public String getAfterExperimentCode() { return afterExperimentCode; }
    public void setAfterExperimentCode(String afterExperimentCode) { this.afterExperimentCode = afterExperimentCode; }

    // The runs' random numbers: the default generator, a fixed seed or the user's generator.
    private RandomNumberGenerationType randomNumberGenerationType = RandomNumberGenerationType.randomSeed;
    private long seedValue = 1;
    private String customGeneratorCode;
    public RandomNumberGenerationType getRandomNumberGenerationType() { return randomNumberGenerationType; }
    public void setRandomNumberGenerationType(RandomNumberGenerationType randomNumberGenerationType) { this.randomNumberGenerationType = randomNumberGenerationType; }
    public long getSeedValue() { return seedValue; }
    public void setSeedValue(long seedValue) { this.seedValue = seedValue; }
    public String getCustomGeneratorCode() { return customGeneratorCode; }
    public void setCustomGeneratorCode(String customGeneratorCode) { this.customGeneratorCode = customGeneratorCode; }

    private boolean loadRootFromSnapshot;
    private String snapshotFileName;
    public boolean isLoadRootFromSnapshot() { return loadRootFromSnapshot; }
    public void setLoadRootFromSnapshot(boolean loadRootFromSnapshot) { this.loadRootFromSnapshot = loadRootFromSnapshot; }
    public String getSnapshotFileName() { return snapshotFileName; }
    public void setSnapshotFileName(String snapshotFileName) { this.snapshotFileName = snapshotFileName; }

    /**
     * @return the name of the code property the constraint's expression is, as code fields find it
     *         ("Constraint " and its index)
     */
    public String formatPropertyNameForConstraint(Constraint constraint) {
        return "Constraint " + constraints.indexOf(constraint);
    }

    public String formatPropertyNameForRequirement(Requirement requirement) {
        return "Requirement " + requirements.indexOf(requirement);
    }

    public String formatPropertyNameForStopCondition(ConditionBase condition) {
        return "Stop Condition " + modelTimeProperties.getAdditionalStopConditions().indexOf(condition);
    }
}
