package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;

/**
 * Creates the experiments of a new model.
 */
final class ExperimentFactory {
	private ExperimentFactory() {
	}

	/**
	 * A simulation experiment of the given name running the root agent type, with the model's
	 * frame; the caller adds it to the model.
	 */
	static OMSimulationExperiment create(OMModel model, OMActiveObjectClass root, String name) {
		SimulationExperiment experiment = ElementFactory.create(SimulationExperiment.class, model);
		experiment.setName(name);
		experiment.setActiveObjectClass(root);
		experiment.setFrame(model.getFrame());
		return experiment;
	}
}
