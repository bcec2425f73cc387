package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.Experiment;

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
}
