package com.miremex.engine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs a model in a test behind the engine's licence gate, which stays in force: the root is handed
 * to the engine with its own {@link Engine#start(Agent)}, and the model advances by the engine's own
 * one-step method, the one its run loop calls once the gate is passed.
 */
public final class BehindTheGate {

	private BehindTheGate() {
	}

	/** Starts the root and executes events until the engine stops or its stop time is reached. */
	public static void run(Engine engine, Agent root) throws Exception {
		engine.start(root);
		for (int n = 0; n < 10_000_000 && step(engine); n++) {
		}
	}

	/** Executes one step by the engine's own one-step method; {@code false} once the run has ended. */
	public static boolean step(Engine engine) {
		try {
			Method step = Engine.class.getDeclaredMethod("advanceOneStep");
			step.setAccessible(true);
			return (Boolean) step.invoke(engine);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** An engine as a custom experiment's {@code createEngine} sets it up, without its checks. */
	private static Engine engineOf(ExperimentCustom ex) {
		Engine engine = new Engine();
		engine.setExperimentCustom(ex);
		ex.setupEngine_xjal(engine);
		return engine;
	}

	/** Runs a test experiment as its {@code run} does, behind the gate. */
	public static <R extends Agent> void runTest(ExperimentTest<R> ex) {
		Engine engine = engineOf(ex);
		R root = ex.startRoot(engine);
		for (int n = 0; n < 10_000_000 && step(engine); n++) {
		}
		ex.stopRoot(engine, root);
	}

	/** Runs one episode of a reinforcement-learning experiment as its {@code run} does, behind the gate. */
	public static <R extends Agent, O extends com.miremex.rl.data.Observation, A extends com.miremex.rl.data.Action,
			C extends com.miremex.rl.data.Configuration> O runEpisode(ExperimentReinforcementLearning<R, O, A, C> ex, C configuration) {
		Engine engine = engineOf(ex);
		return ex.runEpisode(engine, configuration, () -> step(engine));
	}

	/**
	 * Runs one iteration of a parameter variation the way its worker task does
	 * ({@code ExperimentParamVariation.RunIteration}), behind the gate: for each replication the
	 * root is created and given the iteration's parameter values (the task's start without
	 * {@code loadRoot}'s check), run by {@link #run}, and handed to the task's own end of run, which
	 * evaluates the stop conditions, decides on another replication and counts the iteration.
	 * Returns the number of replications run.
	 */
	public static <R extends Agent> int runIteration(ExperimentParamVariation<R> ex, int iteration) throws Exception {
		Field index = ExperimentParamVariation.class.getDeclaredField("currentIterationIndex");
		index.setAccessible(true);
		index.setInt(ex, iteration);
		Constructor<?> c = Class.forName(ExperimentParamVariation.class.getName() + "$RunIteration")
				.getDeclaredConstructor(ExperimentParamVariation.class, int.class);
		c.setAccessible(true);
		PrioritizedTask task = (PrioritizedTask) c.newInstance(ex, iteration);
		Engine engine = ex.getEngine();
		task.engine = engine;
		engine.notifyExperimentOnFinish = false;
		int replications = 0;
		do {
			engine.resetBeforeStart();
			R root = ex.createRoot(engine);
			ex.setupRootParameters(root, iteration, false);
			ex.onBeforeSimulationRun(root);
			run(engine, root);
			task.onStop();
			replications++;
		} while (task.isActive());
		return replications;
	}

	/**
	 * Evaluates one solution of an optimization experiment the way its sequential evaluation does
	 * ({@code OptimizationRun.Evaluate} and {@code runIteration}), behind the gate: the optimization
	 * is set up as a run sets it up ({@code initQueues}, which calls the experiment's {@code reset}),
	 * a solution of the optimizer gets the variables' values and becomes the current one, the root is
	 * created, given the solution's parameters and run by {@link #run}: at the end of the run the
	 * experiment reports the objective and requirements to the solution; the engine is then stopped.
	 */
	public static <R extends Agent> com.opttek.optquest.COptQuestSolution evaluate(ExperimentOptimization<R> ex,
			java.util.Map<com.opttek.optquest.COptQuestVariable, Double> values) throws Exception {
		ex.initQueues();
		com.opttek.optquest.COptQuestOptimization optimization = ex.getOptimization_xjal();
		com.opttek.optquest.COptQuestSolution solution = optimization.CreateSolution();
		values.forEach(solution::SetVariableValue);
		// the first replication of the first iteration, as the optimizer numbers a solution it evaluates
		for (String number : new String[] { "iteration", "replication" }) {
			Field f = solution.getClass().getDeclaredField(number);
			f.setAccessible(true);
			f.setInt(solution, 1);
		}
		Field current = optimization.getClass().getDeclaredField("currentSolution");
		current.setAccessible(true);
		current.set(optimization, solution);
		Engine engine = ex.getEngine();
		engine.resetBeforeStart();
		R root = ex.createRoot(engine);
		ex.setupRootParameters(root, false);
		ex.onBeforeSimulationRun(root);
		run(engine, root);
		engine.stop();
		return solution;
	}
}
