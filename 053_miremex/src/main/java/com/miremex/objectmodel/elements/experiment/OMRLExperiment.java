package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.List;

/**
 * A reinforcement-learning experiment.
 */
public interface OMRLExperiment extends OMExperiment {

    /**
     * @return the fields of the observation the learning platform gets from the model
     */
    List<OMMethodArgument> getObservationData();

    /**
     * @return the fields of the action the platform gives the model
     */
    List<OMMethodArgument> getActionData();

    /**
     * @return the fields of the configuration of each run
     */
    List<OMMethodArgument> getConfigurationData();
}
