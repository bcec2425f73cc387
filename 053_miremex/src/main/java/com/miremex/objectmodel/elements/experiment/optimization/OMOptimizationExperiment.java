package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.OMExperiment;

/**
 * An optimization experiment.
 */
public interface OMOptimizationExperiment extends OMExperiment {
}
