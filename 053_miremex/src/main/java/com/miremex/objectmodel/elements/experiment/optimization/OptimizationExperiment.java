package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.Experiment;

/**
 * Optimization experiment of a model.
 */
public class OptimizationExperiment extends Experiment implements OMOptimizationExperiment {
}
