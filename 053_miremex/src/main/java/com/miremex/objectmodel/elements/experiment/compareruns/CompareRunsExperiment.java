package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Compare Runs experiment of a model.
 */
public class CompareRunsExperiment extends Experiment implements OMCompareRunsExperiment {

    // the parameters the user sets before each run, with the values of the next run
    private final ParameterValuesStore<Parameter, CodeValue> parameterValuesStore = new ParameterValuesStore<>();
    public ParameterValuesStore<Parameter, CodeValue> getParameterValuesStore() { return parameterValuesStore; }

    /**
     * @return a value for each parameter of the root agent type, in the order of the parameters: the
     *         value kept in the store, or a value holding null (the default) for a parameter given none
     */
    public List<ParamValue> getParamValues() {
        List<ParamValue> values = new ArrayList<>();
        ActiveObjectClass root = getActiveObjectClass();
        if (root == null) {
            return values;
        }
        for (Parameter parameter : root.getParameters()) {
            values.add(new ParamValue(this, parameter, parameterValuesStore.getParameterValue(parameter)));
        }
        return values;
    }

    private final CompareRunsPresentationProperties presentationProperties = new CompareRunsPresentationProperties();
    @Override public CompareRunsPresentationProperties getPresentationProperties() { return presentationProperties; }

    private RandomNumberGenerationType randomNumberGenerationType = RandomNumberGenerationType.randomSeed;
    private long seedValue = 1;
    private String customGeneratorCode;

    public RandomNumberGenerationType getRandomNumberGenerationType() { return randomNumberGenerationType; }
    public void setRandomNumberGenerationType(RandomNumberGenerationType type) { this.randomNumberGenerationType = type; }
    public long getSeedValue() { return seedValue; }
    public void setSeedValue(long seedValue) { this.seedValue = seedValue; }
    public String getCustomGeneratorCode() { return customGeneratorCode; }
    public void setCustomGeneratorCode(String customGeneratorCode) { this.customGeneratorCode = customGeneratorCode; }

    // The user's code of the experiment's actions; null where none is given.
    private String initialSetupCode;
    private String beforeSimulationRunCode;
    private String afterSimulationRunCode;
    private String beforeEachExperimentRunCode;

    public String getInitialSetupCode() { return initialSetupCode; }
    public void setInitialSetupCode(String initialSetupCode) { this.initialSetupCode = initialSetupCode; }
    public String getBeforeSimulationRunCode() { return beforeSimulationRunCode; }
    public void setBeforeSimulationRunCode(String beforeSimulationRunCode) { this.beforeSimulationRunCode = beforeSimulationRunCode; }
    public String getAfterSimulationRunCode() { return afterSimulationRunCode; }
    public void setAfterSimulationRunCode(String afterSimulationRunCode) { this.afterSimulationRunCode = afterSimulationRunCode; }
    public String getBeforeEachExperimentRunCode() { return beforeEachExperimentRunCode; }
    public void setBeforeEachExperimentRunCode(String beforeEachExperimentRunCode) { this.beforeEachExperimentRunCode = beforeEachExperimentRunCode; }

    // The root of each run may be read from a saved snapshot instead of being created.
    private boolean loadRootFromSnapshot;
    private String snapshotFileName = "";

    public boolean isLoadRootFromSnapshot() { return loadRootFromSnapshot; }
    public void setLoadRootFromSnapshot(boolean loadRootFromSnapshot) { this.loadRootFromSnapshot = loadRootFromSnapshot; }
    public String getSnapshotFileName() { return snapshotFileName; }
    public void setSnapshotFileName(String snapshotFileName) { this.snapshotFileName = snapshotFileName; }
}
