package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.Experiment;

/**
 * Simulation experiment of a model.
 */
public class SimulationExperiment extends Experiment implements OMSimulationExperiment {
}
