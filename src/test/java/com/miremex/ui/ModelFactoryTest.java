/*
 * Checks what ModelFactory.createModel builds: a Java package name derived from the model name,
 * the given time unit, a first agent type named Main, and an experiment named Simulation that runs
 * that same Main object.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;

import org.junit.jupiter.api.Test;

class ModelFactoryTest {

	@Test
	void aNewModelRunsItsMainAgentFromASimulationExperiment() {
		Model model = ModelFactory.createModel("2 Bank Queue", "/models/bank", ModelTimeUnitEnum.Minute);

		// Lower-cased, with spaces turned into underscores and an underscore before the leading
		// digit: "2 Bank Queue" gives _2_bank_queue.
		assertEquals("_2_bank_queue", model.getJavaPackageName());
		assertEquals(ModelTimeUnitEnum.Minute, model.getModelTimeUnit());
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		assertEquals("Main", main.getName());
		IExperiment experiment = model.getAllExperiments().iterator().next();
		assertEquals("Simulation", experiment.getName());
		assertSame(main, ((SimulationExperiment) experiment).getActiveObjectClass());
	}
}
