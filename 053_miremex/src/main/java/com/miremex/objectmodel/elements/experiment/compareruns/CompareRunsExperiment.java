package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.experiment.Experiment;

/**
 * Compare Runs experiment of a model.
 */
public class CompareRunsExperiment extends Experiment implements OMCompareRunsExperiment {
}
