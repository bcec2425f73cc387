package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * A new parameter variation experiment as the new experiment wizard finishes it (time copied from
 * the chosen experiment) and its action adds it to the model.
 */
class ExperimentElementFactoryTest {

	@Test
	void aVariationTakesTheModelTimeOfTheChosenSimulationAndAFreeName() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Model model = ModelFactory.createModel("Bank", "/models/bank", null);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		SimulationExperiment simulation = (SimulationExperiment) model.getSimulationExperiments().iterator().next();
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(480);

		ParamVariationExperiment variation = ExperimentElementFactory.createParamVariation(model, main, "Simulation");
		ModelUtilities.copyModelTimeProperties(variation, simulation);
		MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, variation));

		assertEquals("Simulation1", variation.getName());
		assertSame(main, variation.getActiveObjectClass());
		assertTrue(model.getParamVariationExperiments().contains(variation));
		assertEquals(StopOptionsEnum.STOP_AT_TIME, variation.getModelTimeProperties().getStopOption());
		assertEquals(480, variation.getModelTimeProperties().getFinalTime());
	}
}
