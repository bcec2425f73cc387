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

    /**
     * @return the code that tells, from the root, whether an episode ends
     */
    String getStopCondition();

    /**
     * @return the code that fills the observation's fields from the root
     */
    String getObservationCode();

    /**
     * @return the code that applies the action's fields to the root
     */
    String getActionCode();

    /**
     * @return the code that applies the configuration's fields to the root
     */
    String getConfigurationCode();

    /**
     * @return how the runs' random number generator is made
     */
    RandomNumberGenerationType getRandomNumberGenerationType();

    /**
     * @return the seed of the generator when it is fixed
     */
    long getSeedValue();

    /**
     * @return the expression of the generator when it is custom
     */
    String getCustomGeneratorCode();
}
