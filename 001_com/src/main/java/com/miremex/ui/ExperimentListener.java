package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.IExperiment;

/**
 * Told by the {@link ExecutionManager} when an experiment of a model starts and when it stops.
 */
public interface ExperimentListener {

	default void start(IExperiment experiment) {
	}

	default void stop(IExperiment experiment) {
	}
}
