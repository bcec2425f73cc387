/*
 * Drives an experiment either on a background daemon thread (run) or in the caller's thread
 * (step), while subclasses supply the actual work through runExperiment. The state field moves
 * through IDLE, PLEASE_WAIT, RUNNING, PAUSED, FINISHED and ERROR. pause and stop set
 * interruptRequested, which runExperiment polls, and then join the run thread. Run time
 * accumulates across segments measured from stateStartTime.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StateInputStream;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Presentation;

import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class ExperimentRunFast<ROOT extends Agent> extends Experiment<ROOT> {

	private static final long serialVersionUID = -4736019522965827625L;
	/**
	 * This field is transient; readObject takes it back from the state stream.
	 */
	private transient Engine engine;
	/**
	 * The run thread sets this itself and clears it when it ends; waitForRunThread joins it.
	 */
	private transient Thread runThread;
	private State state = IDLE;
	/**
	 * Volatile because control threads write it while the run thread polls it.
	 */
	private volatile boolean interruptRequested = false;
	private long stateStartTime;
	private long accumulatedRunTime;

	public ExperimentRunFast(boolean fastExecutionMode) {
		// The constructor argument is not used here; the engine is built immediately.
		engine = createEngine();
	}

	Engine createEngine() {
		Engine engine = new Engine();
		engine.setExperiment(this);
		initDefaultRandomNumberGenerator(engine);
		setupEngine(engine);
		return engine;
	}

	@Override
	public Engine getEngine() {
		return engine;
	}

	@Override
	public final State getState() {
		return state;
	}

	@Override
	public double getProgress() {
		if (state == IDLE) {
			return 0d;
		}
		if (state == FINISHED || state == ERROR) {
			return 1d;
		}
		// Any state other than idle, finished or error reports a fixed 0.1.
		return 0.1;
	}

	@Override
	public final double getRunTimeSeconds() {
		double time;
		if (state == RUNNING) {
			// While running, the time includes the segment that is still open.
			time = accumulatedRunTime + (System.currentTimeMillis() - stateStartTime);
		} else {
			time = accumulatedRunTime;
		}
		return time / 1000d;
	}

	/**
	 * Runs the model
	 */
	@Override
	public final void run() {
		if (!isCommandEnabled(RUN)) {
			return;
		}
		boolean hasMoreTasks = false;
		// Starting from IDLE resets everything. RunThread passes !hasMoreTasks to runExperiment as
		// its restart flag, so a resume continues where it left off.
		if (state == IDLE) {
			state = PLEASE_WAIT;
			initQueues();
		} else {
			hasMoreTasks = true;
		}
		validateState();
		interruptRequested = false;
		stateStartTime = System.currentTimeMillis();
		state = RUNNING;
		RunThread runThread = new RunThread(hasMoreTasks, initLibraries());
		runThread.start();
		// Returns only after the new thread has set runThread, so an immediate pause or stop can
		// join it.
		runThread.awaitStart();
	}

	final boolean isInterruptRequested() {
		return interruptRequested;
	}

	abstract String initLibraries();

	/**
	 * Performs one step of the experiment in the calling thread.
	 */
	@Override
	public final void step() {
		if (!isCommandEnabled(STEP)) {
			return;
		}
		boolean hasMoreTasks = state == IDLE;
		state = PLEASE_WAIT;
		if (hasMoreTasks) {
			initQueues();
		}
		// Setting the interrupt flag makes runExperiment return after one unit of work; in
		// ExperimentParamVariation that unit is one replication.
		interruptRequested = true;
		stateStartTime = System.currentTimeMillis();
		Throwable error = null;
		try {
			state = runExperiment(hasMoreTasks);
		} catch (Throwable t) {
			EngineUtils.rethrowIfThreadDeath(t);
			state = ERROR;
			error = t;
		}
		accumulatedRunTime += System.currentTimeMillis() - stateStartTime;
		if (error != null) {
			getExperiment().getPresentation().showErrorDialog(
					EngineUtils.describeThrowable(error), UiMessages.experimentErrorTitle);
		}
	}

	/**
	 * Pause running the model
	 */
	@Override
	public final void pause() {
		if (!isCommandEnabled(PAUSE)) {
			return;
		}
		// A caller holding a model mutex posts the command to the queue rather than joining the
		// run thread while holding the lock.
		if (Thread.holdsLock(getMutexRead_xjal()) || Thread.holdsLock(getMutexWrite_xjal())) {
			modelExecutionCommandQueue.post(new Runnable() {
				@Override
				public void run() {
					pause();
				}
			});
		} else {
			state = PLEASE_WAIT;
			interruptRequested = true;
			waitForRunThread();
			state = PAUSED;
		}
	}

	/**
	 * Stop the model
	 */
	@Override
	public final void stop() {
		// Stopping is allowed while running even if the STOP command is disabled.
		if (!isCommandEnabled(STOP) && getState() != RUNNING) {
			return;
		}
		if (Thread.holdsLock(getMutexRead_xjal()) || Thread.holdsLock(getMutexWrite_xjal())) {
			modelExecutionCommandQueue.post(new Runnable() {
				@Override
				public void run() {
					stop();
				}
			});
		} else {
			state = PLEASE_WAIT;
			interruptRequested = true;
			waitForRunThread();
			state = IDLE;
			System.gc();
		}
	}

	abstract State runExperiment(boolean hasMoreTasks) throws Throwable;

	private void waitForRunThread() {
		Thread currentRunThread = runThread;
		// Joining is skipped when called from the run thread itself, since joining its own thread
		// would never return.
		if (currentRunThread != null && Thread.currentThread() != currentRunThread) {
			try {
				currentRunThread.join();
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	private class RunThread extends Thread {

		private boolean started = false;
		private final Object startLock = new Object();
		private final boolean hasMoreTasks;

		public RunThread(boolean hasMoreTasks, String name) {
			this.hasMoreTasks = hasMoreTasks;
			setName(name);
			setDaemon(true);
			setPriority(MIN_PRIORITY);
		}

		@Override
		public void run() {
			// runThread is assigned before the start is signalled, so awaitStart callers always
			// see it set.
			runThread = Thread.currentThread();
			synchronized (startLock) {
				started = true;
				startLock.notify();
			}
			validateState();
			Throwable catchedException = null;
			try {
				state = runExperiment(!hasMoreTasks);
			} catch (Throwable t) {
				EngineUtils.rethrowIfThreadDeath(t);
				catchedException = t;
				state = ERROR;
			}
			accumulatedRunTime += System.currentTimeMillis() - stateStartTime;
			getExperiment().getPresentation().refresh();
			runThread = null;
			if (catchedException != null) {
				if (getEngine() != null) {
					getEngine().reportError(catchedException, null);
				}
			}
		}

		public synchronized void awaitStart() {
			synchronized (startLock) {
				while (!started) {
					try {
						startLock.wait();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	void initQueues() {
		// Resets the experiment and zeroes the accumulated run time before a fresh start.
		reset();
		accumulatedRunTime = 0;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		engine = StateInputStream.engineOf(in);
	}

	@Override
	@MireMexInternalAPI
	public void registerPresentation_xjal(Presentation presentation) {
		super.registerPresentation_xjal(presentation);
		engine.setPresentation(presentation);
	}

}
