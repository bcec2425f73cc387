/*
 * Stores a reinforcement-learning experiment: three lists of fields (observation, action,
 * configuration), the user code that ends episodes and moves data between those fields and the
 * root, and its own random number settings. The lists are final and their getters return them
 * directly, so callers fill them by adding to the returned lists.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * RL experiment of a model.
 */
public class RLExperiment extends Experiment implements OMRLExperiment {

    private final List<OMMethodArgument> observationData = new ArrayList<>();
    private final List<OMMethodArgument> actionData = new ArrayList<>();
    private final List<OMMethodArgument> configurationData = new ArrayList<>();
    /**
     * Each code text is marked with CodeField and labelled by Property, and all four start null.
     */
    @CodeField
    @Property("Stop Condition")
    private String stopCondition;
    @CodeField
    @Property("Observation Code")
    private String observationCode;
    @CodeField
    @Property("Action Code")
    private String actionCode;
    @CodeField
    @Property("Configuration Code")
    private String configurationCode;
    /**
     * These three fields have accessors with the same signatures as Experiment's, so they override
     * them: through any reference, an RL experiment reads and writes these copies and not
     * Experiment's private fields. The seed here starts at 0, whereas Experiment's starts at 1.
     */
    private RandomNumberGenerationType randomNumberGenerationType = RandomNumberGenerationType.randomSeed;
    private long seedValue;
    private String customGeneratorCode;

    @Override
    public List<OMMethodArgument> getObservationData() {
        return observationData;
    }

    @Override
    public List<OMMethodArgument> getActionData() {
        return actionData;
    }

    @Override
    public List<OMMethodArgument> getConfigurationData() {
        return configurationData;
    }

    @Override public String getStopCondition() { return stopCondition; }
    public void setStopCondition(String stopCondition) { this.stopCondition = stopCondition; }
    @Override public String getObservationCode() { return observationCode; }
    public void setObservationCode(String observationCode) { this.observationCode = observationCode; }
    @Override public String getActionCode() { return actionCode; }
    public void setActionCode(String actionCode) { this.actionCode = actionCode; }
    @Override public String getConfigurationCode() { return configurationCode; }
    public void setConfigurationCode(String configurationCode) { this.configurationCode = configurationCode; }
    @Override public RandomNumberGenerationType getRandomNumberGenerationType() { return randomNumberGenerationType; }
    public void setRandomNumberGenerationType(RandomNumberGenerationType type) { this.randomNumberGenerationType = type; }
    @Override public long getSeedValue() { return seedValue; }
    public void setSeedValue(long seedValue) { this.seedValue = seedValue; }
    @Override public String getCustomGeneratorCode() { return customGeneratorCode; }
    public void setCustomGeneratorCode(String customGeneratorCode) { this.customGeneratorCode = customGeneratorCode; }
}
