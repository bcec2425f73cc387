package com.miremex.engine;

/**
 * The simulation experiment: one run of the model that the user drives (run, step, pause,
 * stop), usually with animation. The generated experiment extends it and creates the root.
 */
public abstract class ExperimentSimulation<ROOT extends Agent> extends Experiment<ROOT> {

	private static final long serialVersionUID = 3306139402915337721L;

	private final Engine engine;

	public ExperimentSimulation() {
		engine = new Engine();
		engine.setExperiment(this);
		initDefaultRandomNumberGenerator(engine);
		setupEngine(engine);
	}

	@Override
	public Engine getEngine() {
		return engine;
	}

	/**
	 * The state of the experiment is the state of its engine.
	 */
	@Override
	public State getState() {
		switch (engine.getState()) {
			case PAUSED: return PAUSED;
			case RUNNING: return RUNNING;
			case FINISHED: return FINISHED;
			case ERROR: return ERROR;
			case PLEASE_WAIT: return PLEASE_WAIT;
			default: return IDLE;
		}
	}

	@Override
	public double getProgress() {
		return engine.getProgress();
	}

	@Override
	public double getRunTimeSeconds() {
		return engine.getRunTimeMillis() / 1000d;
	}

	/**
	 * Creates the root and starts the engine with it if the engine is idle.
	 */
	private void startIfIdle() {
		if (engine.getState() == Engine.IDLE) {
			engine.resetBeforeStart();
			ROOT root = loadRoot(engine);
			onBeforeSimulationRun(root);
			engine.start(root);
		}
	}

	/**
	 * Runs the model in the engine's own thread, starting it first if idle.
	 */
	@Override
	public void run() {
		if (!isCommandEnabled(RUN))
			return;
		startIfIdle();
		engine.run();
	}

	/**
	 * Executes one step of the model, starting it first if idle.
	 */
	@Override
	public void step() {
		if (!isCommandEnabled(STEP))
			return;
		startIfIdle();
		engine.step();
	}

	@Override
	public void pause() {
		if (!isCommandEnabled(PAUSE))
			return;
		engine.pause();
	}

	@Override
	public void stop() {
		if (!isCommandEnabled(STOP))
			return;
		engine.stop();
	}

	@Override
	public void onDestroy_xjal() {
		engine.dispose();
		super.onDestroy_xjal();
	}
}
