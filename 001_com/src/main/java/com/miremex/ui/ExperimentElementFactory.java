package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.Map;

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

	/** Runs started one by one by the user, who sets the chosen parameters before each; each run stops at the given time (none: as set). */
	public static CompareRunsExperiment createCompareRuns(Model model, ActiveObjectClass root, String name, Parameter[] parameters, Double stopTime) {
		CompareRunsExperiment experiment = init(new CompareRunsExperiment(), model, root, name);
		for (Parameter parameter : parameters) {
			ICodeValue value = parameter.getDefaultValue();
			experiment.getParameterValuesStore().getParametersAndValues().put(parameter, new CodeValue(value == null || value.getCode() == null ? "" : value.getCode()));
		}
		if (stopTime != null) {
			experiment.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
			experiment.getModelTimeProperties().setFinalTime(stopTime);
		}
		return experiment;
	}

	/**
	 * A parameter variation of the given number of runs, each giving the parameters the random values of their
	 * expressions; each output is collected in a histogram after every run and each result traced at the end.
	 */
	public static ParamVariationExperiment createMonteCarlo(Model model, ActiveObjectClass root, String name, int runCount,
			Map<Parameter, String> inputs, ExperimentItem[] outputs, ResultEntry[] results) {
		ParamVariationExperiment experiment = init(new ParamVariationExperiment(), model, root, name);
		experiment.setUseFreeformParameters(true);
		experiment.setNumberOfRuns(runCount);
		inputs.forEach((parameter, expression) -> {
			FreeformParamValue value = new FreeformParamValue(experiment, parameter);
			value.setExpression(new CodeValue(expression));
			experiment.getFreeformParamValues().getParametersAndValues().put(parameter, value);
		});
		StringBuilder afterRun = new StringBuilder();
		for (ExperimentItem output : outputs) {
			addData(experiment, new HistogramData(), output.name());
			afterRun.append(output.name()).append(".add( ").append(output.expression()).append(" );\n");
		}
		experiment.setAfterSimulationRunCode(afterRun.toString());
		StringBuilder afterExperiment = new StringBuilder();
		for (ResultEntry result : results) {
			afterExperiment.append("traceln( ").append(literal(result.label() + ": "))
					.append(" + ( ").append(result.expression()).append(" ) );\n");
		}
		experiment.setAfterExperimentCode(afterExperiment.toString());
		return experiment;
	}

	/**
	 * A parameter variation of one parameter, over a range or through the values of an expression in the given
	 * number of runs (none: as set); each output is collected after every run against the parameter's value.
	 */
	public static ParamVariationExperiment createSensitivityAnalysis(Model model, ActiveObjectClass root, String name,
			Parameter parameter, FreeformParamValue value, Integer runCount, ExperimentItem[] outputs) {
		ParamVariationExperiment experiment = init(new ParamVariationExperiment(), model, root, name);
		value.setParent(experiment);
		if (value instanceof RangeVariationParamValue range) {
			experiment.getRangeVariationParamValues().getParametersAndValues().put(parameter, range);
		} else {
			experiment.setUseFreeformParameters(true);
			if (runCount != null) {
				experiment.setNumberOfRuns(runCount);
			}
			experiment.getFreeformParamValues().getParametersAndValues().put(parameter, value);
		}
		StringBuilder afterRun = new StringBuilder();
		for (ExperimentItem output : outputs) {
			addData(experiment, new DataSet(), output.name());
			afterRun.append(output.name()).append(".add( root.").append(parameter.getName()).append(", ")
					.append(output.expression()).append(" );\n");
		}
		experiment.setAfterSimulationRunCode(afterRun.toString());
		return experiment;
	}

	/** An optimization that seeks the values of the parameters within their bounds minimizing the given deviation. */
	public static OptimizationExperiment createCalibration(Model model, ActiveObjectClass root, String name,
			Map<Parameter, OptimizationExperimentParamValue> parameters, String deviation) {
		OptimizationExperiment experiment = init(new OptimizationExperiment(), model, root, name);
		experiment.setObjective(ObjectiveEnum.MINIMIZE);
		experiment.setObjectiveFunctionCode(deviation);
		parameters.forEach((parameter, value) -> {
			value.setParent(experiment);
			experiment.getParameterValuesStore().getParametersAndValues().put(parameter, value);
		});
		return experiment;
	}

	/**
	 * A custom experiment whose code runs the top-level agent once to its stop time (that of the given experiment
	 * if any), made anew or loaded from the given snapshot file.
	 */
	public static CustomExperiment createCustom(Model model, ActiveObjectClass root, String name, Experiment copyFrom, String snapshotPath) {
		CustomExperiment experiment = init(new CustomExperiment(), model, root, name);
		Experiment timeSource = copyFrom != null ? copyFrom : experiment;
		String type = root.getName();
		String creation = snapshotPath == null ? "new " + type + "( engine, null, null )"
				: "(" + type + ") engine.loadRootObjectFromSnapshot( " + literal(snapshotPath) + " )";
		experiment.setCode("Engine engine = createEngine();\n"
				+ "engine.setStopTime( " + timeSource.getModelTimeProperties().getFinalTime() + " );\n"
				+ type + " root = " + creation + ";\n"
				+ "engine.start( root );\n"
				+ "engine.runFast();\n"
				+ "engine.stop();\n");
		return experiment;
	}

	private static String literal(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void addData(Experiment experiment, AbstractDataElement data, String name) {
		data.setName(name);
		experiment.addModelElement(data);
	}

	/** A name taken in the model is replaced by a free one made from it. */
	private static <E extends Experiment> E init(E experiment, Model model, ActiveObjectClass root, String name) {
		experiment.setName(model.getFreeElementName(name));
		experiment.setActiveObjectClass(root);
		return experiment;
	}
}
