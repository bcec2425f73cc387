/*
 * Builds a model with ModelFactory and creates experiments through ExperimentElementFactory from
 * the inputs the new experiment wizard's pages supply. It then checks each experiment's settings,
 * children and generated code. The plug-in instance is created first when none is registered, and
 * the first test adds its experiment through the workspace command stack.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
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
		// Created only when getDefault returns null, so a plug-in set up by another test is
		// reused.
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Model model = ModelFactory.createModel("Bank", "/models/bank", null);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		// The model's first simulation experiment is set to stop at time 480, which the variation
		// should copy.
		SimulationExperiment simulation = (SimulationExperiment) model.getSimulationExperiments().iterator().next();
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(480);

		// "Simulation" is requested and "Simulation1" comes back, the free name the test expects.
		ParamVariationExperiment variation = ExperimentElementFactory.createParamVariation(model, main, "Simulation");
		// Copies from the second argument to the first: the simulation's time into the variation.
		ModelUtilities.copyModelTimeProperties(variation, simulation);
		// The create command, run on the workspace's command stack, is what adds the variation to
		// the model.
		MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, variation));

		assertEquals("Simulation1", variation.getName());
		assertSame(main, variation.getActiveObjectClass());
		assertTrue(model.getParamVariationExperiments().contains(variation));
		assertEquals(StopOptionsEnum.STOP_AT_TIME, variation.getModelTimeProperties().getStopOption());
		assertEquals(480, variation.getModelTimeProperties().getFinalTime());
	}

	/** Each kind the wizard's pages lead to, made from what its pages give. */
	@Test
	void theKindsWithPagesBecomeTheirExperiments() {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Model model = ModelFactory.createModel("Bank", "/models/bank", null);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		Parameter tellers = new Parameter();
		tellers.setName("tellers");
		tellers.setDefaultValue(new CodeValue("3"));
		main.addModelElement(tellers);

		// The compare-runs experiment stores each given parameter's default, here "3", and stops
		// at the given final time, 60.
		CompareRunsExperiment compare = ExperimentElementFactory.createCompareRuns(model, main, "Compare", new Parameter[] { tellers }, 60.0);
		assertEquals("3", compare.getParameterValuesStore().getParameterValue(tellers).getCode());
		assertEquals(StopOptionsEnum.STOP_AT_TIME, compare.getModelTimeProperties().getStopOption());
		assertEquals(60, compare.getModelTimeProperties().getFinalTime());

		// Each ExperimentItem becomes a histogram child plus an add call after each run. Each
		// ResultEntry becomes a traceln after the experiment, its title escaped inside a Java
		// string literal: Mean "wait" becomes Mean \"wait\".
		ParamVariationExperiment monteCarlo = ExperimentElementFactory.createMonteCarlo(model, main, "MonteCarlo", 500,
				Map.of(tellers, "uniform_discr(2, 5)"), new ExperimentItem[] { new ExperimentItem("waiting", "root.meanWait()") },
				new ResultEntry[] { new ResultEntry("Mean \"wait\"", "waiting.mean()") });
		assertTrue(monteCarlo.isUseFreeformParameters());
		assertEquals(500, monteCarlo.getNumberOfRuns());
		assertEquals("uniform_discr(2, 5)", monteCarlo.getFreeformParamValues().getParameterValue(tellers).getExpression().getCode());
		assertEquals("waiting", assertInstanceOf(HistogramData.class, monteCarlo.getChildren().get(0)).getName());
		assertEquals("waiting.add( root.meanWait() );\n", monteCarlo.getAfterSimulationRunCode());
		assertEquals("traceln( \"Mean \\\"wait\\\": \" + ( waiting.mean() ) );\n", monteCarlo.getAfterExperimentCode());

		RangeVariationParamValue range = new RangeVariationParamValue(null, tellers);
		range.setType(RangeVariationParamTypeEnum.RANGE);
		range.setFrom(new CodeValue("1"));
		// The sensitivity run keeps the given range value object itself. It adds a data set child
		// whose after-run code adds the varied parameter, root.tellers, against the item's
		// expression.
		ParamVariationExperiment sensitivity = ExperimentElementFactory.createSensitivityAnalysis(model, main, "Sensitivity",
				tellers, range, null, new ExperimentItem[] { new ExperimentItem("queue", "root.queueLength()") });
		assertSame(range, sensitivity.getRangeVariationParamValues().getParameterValue(tellers));
		assertTrue(!sensitivity.isUseFreeformParameters());
		assertInstanceOf(DataSet.class, sensitivity.getChildren().get(0));
		assertEquals("queue.add( root.tellers, root.queueLength() );\n", sensitivity.getAfterSimulationRunCode());

		OptimizationExperimentParamValue bounds = new OptimizationExperimentParamValue();
		// Calibration minimizes the given expression, and the factory sets each bounds object's
		// parameter from its map key.
		OptimizationExperiment calibration = ExperimentElementFactory.createCalibration(model, main, "Calibration",
				Map.of(tellers, bounds), "abs(root.served - 120)");
		assertEquals(ObjectiveEnum.MINIMIZE, calibration.getObjective());
		assertEquals("abs(root.served - 120)", calibration.getObjectiveFunctionCode());
		assertSame(tellers, bounds.getParameter());

		// The custom experiment's code is built from the compare experiment's stop time, 60.0, and
		// the snapshot path.
		CustomExperiment custom = ExperimentElementFactory.createCustom(model, main, "Custom", compare, "C:\\runs\\warm.als");
		// Once the test's own escaping is removed, the expected third line holds
		// C:\\runs\\warm.als: each backslash of the path is doubled so the generated string
		// literal reads back C:\runs\warm.als.
		assertEquals(List.of("Engine engine = createEngine();", "engine.setStopTime( 60.0 );",
				"Main root = (Main) engine.loadRootObjectFromSnapshot( \"C:\\\\runs\\\\warm.als\" );", "engine.start( root );",
				"engine.runFast();", "engine.stop();"), custom.getCode().lines().toList());
	}
}
