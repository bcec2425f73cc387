package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.experiment.OMExperiment;

/**
 * A simulation experiment.
 */
public interface OMSimulationExperiment extends OMExperiment, IExperimentWithRoot {
}
