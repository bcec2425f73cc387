/*
 * Read view of a simulation experiment with a root agent type, which adds a random number
 * generation type and a seed value, both settable through this interface.
 */
package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.experiment.OMExperiment;

/**
 * A simulation experiment.
 */
public interface OMSimulationExperiment extends OMExperiment, IExperimentWithRoot {

    RandomNumberGenerationType getRandomNumberGenerationType();

    void setRandomNumberGenerationType(RandomNumberGenerationType randomNumberGenerationType);

    long getSeedValue();

    void setSeedValue(long seedValue);
}
