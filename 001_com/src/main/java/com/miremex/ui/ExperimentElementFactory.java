package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;

/**
 * Makes the experiment the new experiment wizard finishes with: of the chosen kind, with the given
 * name, running the chosen agent type as its top-level agent. The experiment is not yet in the
 * model; the caller adds it (with a create command).
 */
public final class ExperimentElementFactory {

	private ExperimentElementFactory() {
	}

	public static SimulationExperiment createSimulation(Model model, ActiveObjectClass root, String name) {
		return init(new SimulationExperiment(), model, root, name);
	}

	public static ParamVariationExperiment createParamVariation(Model model, ActiveObjectClass root, String name) {
		return init(new ParamVariationExperiment(), model, root, name);
	}

	public static OptimizationExperiment createOptimization(Model model, ActiveObjectClass root, String name) {
		return init(new OptimizationExperiment(), model, root, name);
	}

	public static RLExperiment createReinforcementLearning(Model model, ActiveObjectClass root, String name) {
		return init(new RLExperiment(), model, root, name);
	}

	/** A name taken in the model is replaced by a free one made from it. */
	private static <E extends Experiment> E init(E experiment, Model model, ActiveObjectClass root, String name) {
		experiment.setName(model.getFreeElementName(name));
		experiment.setActiveObjectClass(root);
		return experiment;
	}
}
