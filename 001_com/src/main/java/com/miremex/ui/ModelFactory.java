package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.util.StringUtilities;

/**
 * Makes the model the new-model wizards create: the top-level agent type Main and the simulation
 * experiment that runs it, in the model's own Java package.
 */
public final class ModelFactory {

	private ModelFactory() {
	}

	public static Model createModel(String name, String folder, ModelTimeUnitEnum timeUnit) {
		Model model = new Model();
		model.setName(name);
		model.setModelFolder(folder);
		model.setJavaPackageName(StringUtilities.createPackageName(name));
		if (timeUnit != null) {
			model.setModelTimeUnit(timeUnit);
		}
		ActiveObjectClass main = ElementFactory.createElement(ActiveObjectClass.class);
		main.setName("Main"); //$NON-NLS-1$
		model.addModelElement(main);
		SimulationExperiment simulation = new SimulationExperiment();
		simulation.setName("Simulation"); //$NON-NLS-1$
		simulation.setActiveObjectClass(main);
		model.addModelElement(simulation);
		return model;
	}
}
