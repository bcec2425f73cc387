package com.miremex.engine;

/**
 * The base of a test experiment: it runs the model of the simulation experiment it names, headless
 * on an engine of its own, and hands the engine and the root to {@link #onBeforeStart} before the
 * run and to {@link #onBeforeStop} when the run has ended, before the engine is stopped (the place
 * for the test's checks). The engine comes from {@link #createEngine()} with its licence checks.
 *
 * @param <ROOT> type of the root agent
 */
public abstract class ExperimentTest<ROOT extends Agent> extends ExperimentCustom {

	private static final long serialVersionUID = 1L;

	public ExperimentTest() {
		super(null);
	}

	/**
	 * @return full name of the simulation experiment class whose model is tested
	 */
	protected abstract String getSimulationClassName();

	protected void onBeforeStart(Engine engine, ROOT root) {
	}

	protected void onBeforeStop(Engine engine, ROOT root) {
	}

	@Override
	public void run() {
		Engine engine = createEngine();
		ROOT root = startRoot(engine);
		engine.runFast();
		stopRoot(engine, root);
	}

	/**
	 * Sets the engine up as the simulation experiment does, creates the root there, gives it the
	 * experiment's parameter values and starts it.
	 */
	@SuppressWarnings("unchecked")
	ROOT startRoot(Engine engine) {
		ExperimentSimulation<ROOT> simulation;
		try {
			simulation = (ExperimentSimulation<ROOT>) Class.forName(getSimulationClassName()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		simulation.setCommandLineArguments_xjal(getCommandLineArguments());
		simulation.initDefaultRandomNumberGenerator(engine);
		simulation.setupEngine(engine);
		ROOT root = simulation.createRoot(engine);
		simulation.setupRootParameters(root, false);
		simulation.onBeforeSimulationRun(root);
		onBeforeStart(engine, root);
		engine.start(root);
		return root;
	}

	void stopRoot(Engine engine, ROOT root) {
		onBeforeStop(engine, root);
		engine.stop();
	}
}
