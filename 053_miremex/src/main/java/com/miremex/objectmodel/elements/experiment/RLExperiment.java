package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.ArrayList;
import java.util.List;

/**
 * RL experiment of a model.
 */
public class RLExperiment extends Experiment implements OMRLExperiment {

    private final List<OMMethodArgument> observationData = new ArrayList<>();
    private final List<OMMethodArgument> actionData = new ArrayList<>();
    private final List<OMMethodArgument> configurationData = new ArrayList<>();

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
}
