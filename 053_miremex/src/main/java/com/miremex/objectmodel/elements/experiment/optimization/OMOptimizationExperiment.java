package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperiment;

/**
 * An optimization experiment.
 */
public interface OMOptimizationExperiment extends OMMultipleRunsExperiment {
}
