package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulation experiment of a model.
 */
public class SimulationExperiment extends Experiment implements OMSimulationExperiment {
    private RandomNumberGenerationType randomNumberGenerationType = RandomNumberGenerationType.randomSeed;
    private long seedValue = 1;

    @Override public RandomNumberGenerationType getRandomNumberGenerationType() { return randomNumberGenerationType; }
    @Override public void setRandomNumberGenerationType(RandomNumberGenerationType randomNumberGenerationType) { this.randomNumberGenerationType = randomNumberGenerationType; }
    @Override public long getSeedValue() { return seedValue; }
    @Override public void setSeedValue(long seedValue) { this.seedValue = seedValue; }

    // The code the user gives the experiment's hooks; null writes no hook.
    private String customGeneratorCode;
    private String initialSetupCode;
    private String beforeSimulationRunCode;
    private String afterSimulationRunCode;
    private String beforeEachExperimentRunCode;

    public String getCustomGeneratorCode() { return customGeneratorCode; }
    public void setCustomGeneratorCode(String code) { this.customGeneratorCode = code; }
    public String getInitialSetupCode() { return initialSetupCode; }
    public void setInitialSetupCode(String code) { this.initialSetupCode = code; }
    public String getBeforeSimulationRunCode() { return beforeSimulationRunCode; }
    public void setBeforeSimulationRunCode(String code) { this.beforeSimulationRunCode = code; }
    public String getAfterSimulationRunCode() { return afterSimulationRunCode; }
    public void setAfterSimulationRunCode(String code) { this.afterSimulationRunCode = code; }
    public String getBeforeEachExperimentRunCode() { return beforeEachExperimentRunCode; }
    public void setBeforeEachExperimentRunCode(String code) { this.beforeEachExperimentRunCode = code; }

    // Whether the run starts from the root saved in a snapshot file, and whether the experiment
    // starts its run without showing its initial screen.
    private boolean loadRootFromSnapshot;
    private String snapshotFileName;
    private boolean bypassInitialScreen;

    public boolean isLoadRootFromSnapshot() { return loadRootFromSnapshot; }
    public void setLoadRootFromSnapshot(boolean load) { this.loadRootFromSnapshot = load; }
    public String getSnapshotFileName() { return snapshotFileName; }
    public void setSnapshotFileName(String snapshotFileName) { this.snapshotFileName = snapshotFileName; }
    public boolean isBypassInitialScreen() { return bypassInitialScreen; }
    public void setBypassInitialScreen(boolean bypass) { this.bypassInitialScreen = bypass; }

    private final SimulationExperimentPresentationProperties presentationProperties = new SimulationExperimentPresentationProperties();

    @Override
    public SimulationExperimentPresentationProperties getPresentationProperties() {
        return presentationProperties;
    }

    /**
     * @return whether the model runs scaled to real time (the presentation's execution mode)
     */
    public boolean isRealTimeMode() {
        return presentationProperties.getExecutionMode() == ExecutionModeEnum.realTimeScaled;
    }

    private final Map<String, ParamValue> paramValuesByName = new HashMap<>();

    /**
     * @return a value for each parameter of the root agent type, in the order of the parameters:
     *         the value given, or a value holding null (the default) for a parameter given none
     */
    public List<ParamValue> getParamValues() {
        List<ParamValue> values = new ArrayList<>();
        if (getActiveObjectClass() == null) {
            return values;
        }
        for (OMParameter parameter : getActiveObjectClass().getParameters()) {
            ParamValue value = paramValuesByName.get(parameter.getName());
            if (value == null || value.getParameter() != parameter) {
                value = new ParamValue(this, parameter, value != null ? value.getValue() : null);
                paramValuesByName.put(parameter.getName(), value);
            }
            values.add(value);
        }
        return values;
    }
}
