package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.experiment.OMExperiment;

/**
 * A compare-runs experiment.
 */
public interface OMCompareRunsExperiment extends OMExperiment {
}
