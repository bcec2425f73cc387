package com.miremex.engine;

import java.util.Calendar;
import java.util.Date;

import com.miremex.engine.internal.RealTimeController;

/**
 * The simulation experiment: one run of the model that the user drives (run, step, pause,
 * stop), usually with animation. The generated experiment extends it and creates the root.
 */
public abstract class ExperimentSimulation<ROOT extends Agent> extends Experiment<ROOT> {

	private static final long serialVersionUID = 3306139402915337721L;

	private Engine engine;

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
			setupRootParameters(root, isLoadRootFromSnapshot());
			onBeforeSimulationRun(root);
			engine.start(root);
		}
	}

	/**
	 * Gives the root the parameter values the experiment sets (the generated experiment does),
	 * through their setters (calling the parameters' on-change actions) when the root was loaded
	 * from a snapshot.
	 */
	@MireMexInternalCodegenAPI
	public void setupRootParameters(ROOT root, boolean callOnChangeActions) {}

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

	/**
	 * Runs the model until the given model time (when {@code targetTime}) or for the given span of
	 * model time from now, then pauses it. While it runs, only the pause time changes.
	 */
	public void customRunPause_xjal(boolean targetTime, double value) {
		customRunPause_xjal(true, targetTime, value);
	}

	/**
	 * As {@link #customRunPause_xjal(boolean, double)}; without {@code run} only the pause time is
	 * set (the host's "pause at time").
	 */
	public void customRunPause_xjal(boolean run, boolean targetTime, double value) {
		double target = targetTime ? value : engine.time() + value;
		engine.setPauseTime_xjal(target);
		if (run && isCommandEnabled(RUN)) {
			run();
		}
	}

	/**
	 * The controller that keeps this experiment in step with the computer clock, or null if it
	 * has none (the presentation then reports that real-time sync is unavailable).
	 */
	public RealTimeController ep_xjal() {
		return null;
	}

	/**
	 * Converts a span in the given units, counted from the current date along the engine calendar
	 * (months and years have their calendar lengths), into model time.
	 */
	public double toTimeout(TimeUnits units, double amount) {
		Date now = engine.getState() == Engine.IDLE ? engine.getStartDate() : engine.date();
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		int whole = (int) amount;
		c.add(units.getLegacyCode(), whole);
		double end = dateToTime(c.getTime()) + toModelTime(amount - whole, units);
		return end - dateToTime(now);
	}

	/**
	 * Converts a date into model time.
	 */
	public double dateToTime(Date date) {
		return engine.dateToTime(date);
	}

	/** Replaces the engine by the given one (e.g. restored from a snapshot), which then runs this experiment. */
	@MireMexInternalAPI
	public void setNewEngine_xjal(Engine engine) {
		engine.setExperiment(this);
		this.engine = engine;
	}
}
