package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Presentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ExperimentMultipleRuns<ROOT extends Agent> extends ExperimentRunFast<ROOT> {
	
	private static final long serialVersionUID = 2450952192867261035L;
	
	/**
	 * Levels of confidence for estimation of variable number of replications
	 * @see #setVariableReplicationsNumber(int, int, ConfidenceLevel, double)
	 */
	public enum ConfidenceLevel {
		/** 0.80 */ 	
		CONFIDENCE_LEVEL_80(1, 0),
		/** 0.90 */ 	
		CONFIDENCE_LEVEL_90(2, 1),
		/** 0.95 */ 	
		CONFIDENCE_LEVEL_95(3, 2),
		/** 0.98 */ 	
		CONFIDENCE_LEVEL_98(4, 3),
		/** 0.99 */ 	
		CONFIDENCE_LEVEL_99(5, 4),
		/** 0.999 */
		CONFIDENCE_LEVEL_99_9(6, 5);

		private final int optQuestConstant;
		private final int studentTableIndex;

		ConfidenceLevel(int optQuestConstant, int studentTableIndex){
			this.optQuestConstant = optQuestConstant;
			this.studentTableIndex = studentTableIndex;
		}

		/** For internal use only! */
		@MireMexInternalAPI
		public int getOptQuestConstant(){
			return optQuestConstant;
		}

		/** For internal use only! */
		@MireMexInternalAPI
		public int getStudentTableIndex(){
			return studentTableIndex;
		}
	}


	public static final ConfidenceLevel CONFIDENCE_LEVEL_80 = ConfidenceLevel.CONFIDENCE_LEVEL_80, 
		CONFIDENCE_LEVEL_90 = ConfidenceLevel.CONFIDENCE_LEVEL_90,
		CONFIDENCE_LEVEL_95 = ConfidenceLevel.CONFIDENCE_LEVEL_95,
		CONFIDENCE_LEVEL_98 = ConfidenceLevel.CONFIDENCE_LEVEL_98,
		CONFIDENCE_LEVEL_99 = ConfidenceLevel.CONFIDENCE_LEVEL_99,
		CONFIDENCE_LEVEL_99_9 = ConfidenceLevel.CONFIDENCE_LEVEL_99_9;
		
	/**
	 * The mutexes are transient. initMutexes sets them again after deserialization.
	 */
	private transient Object mutexRead, mutexWrite;


	/**
	 * This holds the steps of engines that are no longer live. getStep adds the live engines'
	 * steps on top.
	 */
	final AtomicLong accumulatedSteps = new AtomicLong();
	
	/**
	 * A non-null value means parallel worker threads are in use. waitForRunThread tests exactly
	 * this.
	 */
	transient RunnerThreadPool evaluators;
	
	/**
	 * This holds the run count written by writeObject. In parallel mode it is added to the worker
	 * engines' counts.
	 */
	private transient int savedRunCount = 0;


	public ExperimentMultipleRuns(boolean createSecondRunEngine){
		super(createSecondRunEngine);
		initMutexes();
	}

	@Override
	public final Engine getEngine() {
		// On a worker thread in parallel mode, model code gets that thread's own engine. Every
		// other thread gets the main engine.
		if (waitForRunThread()) {
			final Thread currentThread = Thread.currentThread();
			if (currentThread instanceof RunnerThreadPool.WorkerThread) {
				return ((RunnerThreadPool.WorkerThread) currentThread).getEngine();
			}
		}
		return super.getEngine();
	}

	@Override
	public long getStep() {
		// For example, 1000 accumulated steps plus workers at 200 and 300 gives 1500. Without
		// workers, the main engine's steps are added instead.
		long result = accumulatedSteps.get();
		if (waitForRunThread()) {
			for (RunnerThreadPool.WorkerThread t : evaluators.getThreads()) {
				result += t.getEngine().getStep();
			}
		} else {
			result += super.getStep();
		}
		return result;
	}


	/**
	 * The runs go on the thread of the run-fast experiments with several runs.
	 */
	@Override
	String initLibraries() {
		return UiMessages.parameterVariationThreadName;
	}

	@Override
	void initQueues() {
		super.initQueues();
		// Steps are zeroed before the new worker threads start, so no step from an earlier run is
		// counted.
		accumulatedSteps.set(0);
		if (waitForRunThread()) {
			evaluators.startNewThreads();
		}
	}

	/**
	 * Returns a number between 0 and 1 showing the progress of multiple runs execution.
	 * If the maximum number of iterations is not defined returns -1;
	 * If a number of executed iterations is not defined returns -1.
	 * If the experiment is still running it returns
	 * the value: the number of executed iterations divided by the total number of iterations.
	 * If the experiment has been finished it returns 1.
	 * If the experiment has not been started or has been stopped, returns 0.
	 */
	@Override
	public double getProgress() {
		if(getState() == IDLE) return 0;
		if(getState() == FINISHED || getState() == ERROR) return 1;

		int maximumIterations = getMaximumIterations();
		// Non-positive maximums and negative completed counts both yield -1. For example,
		// iteration 4 of 10 has 3 completed, giving 0.3.
		if(maximumIterations <= 0) return -1;

		int numberOfCompletedIterations = getNumberOfCompletedIterations();
		if(numberOfCompletedIterations < 0) return -1;

		return ((double)numberOfCompletedIterations) / maximumIterations;
	}
	
	/** For internal use only! */
	@MireMexInternalAPI
	public double[] getSimulationProgress_xjal(double[] array) {
		if (waitForRunThread()) {
			// The caller's array is reused when its length matches. Otherwise it is reallocated
			// with one entry per worker, or a single entry without workers.
			if (array == null || array.length != evaluators.getThreads().length) {
				array = new double[evaluators.getThreads().length];
			}
			int index = 0;
			for (RunnerThreadPool.WorkerThread evaluator : evaluators.getThreads()) {
				array[index++] = evaluator.getEngine().getProgress();
			}
		} else {
			if (array == null || array.length != 1) {
				array = new double[1];
			}
			array[0] = getEngine().getProgress();
		}
		return array;
	}

	/**
	 * Returns the number of completed iterations.
	 */
	public int getNumberOfCompletedIterations(){
		// This assumes iterations are numbered from 1: while iteration 1 runs, 0 are completed.
		return getCurrentIteration() - 1;
	}
	
	@Override
	public final int getRunCount() {
		if (waitForRunThread()) {
			// The saved count from before serialization is counted only in parallel mode.
			int rc = savedRunCount;
			for (RunnerThreadPool.WorkerThread ee : evaluators.getThreads()) {
				rc += ee.getEngine().getRunCount();
			}
			return rc;
		} else {
			return super.getRunCount();
		}
	}


	/**
	 * Returns a number of the current running iteration.
	 * @see #getMaximumIterations()
	 * @see #getNumberOfCompletedIterations()
	 */
	public abstract int getCurrentIteration();
	
	/**
	 * Returns a maximum number of experiment iterations.
	 * @see #getCurrentIteration()
	 * @see #getNumberOfCompletedIterations()
	 */
	public abstract int getMaximumIterations();
	

	/**
	 * Determines the variable number of replications. 
	 * @param min minimal number of replications
	 * @param max maximal number of replications
	 * @param confidenceLevel confidence level
	 * @param acceptedErrorProportion allowed error proportion
	 * @see ConfidenceLevel
	 * @see #CONFIDENCE_LEVEL_80
	 * @see #CONFIDENCE_LEVEL_90
	 * @see #CONFIDENCE_LEVEL_95	
	 * @see #CONFIDENCE_LEVEL_98	
	 * @see #CONFIDENCE_LEVEL_99	
	 * @see #CONFIDENCE_LEVEL_99_9
	 */
	public abstract void setVariableReplicationsNumber(int min, int max, ConfidenceLevel confidenceLevel, double acceptedErrorProportion); 
	
	/**
	 * Determines the fixed number of replications.
	 * @param replications the new number of replications
	 */
	public abstract void setFixedReplicationsNumber(final int replications);

	public abstract boolean isUseReplications();

	public abstract void setUseReplications(boolean useReplications);

	/**
	 * Returns the current replication number.
	 */
	public abstract int getCurrentReplication();

	/**
	 * Returns whether the current replication is the final for the current run.
	 * @return <code>true</code> if the current replication is the final for the current run.
	 */
	public abstract boolean isLastReplication();


	/**
	 * Called after each iteration of experiment.
	 */
	@MireMexInternalCodegenAPI
	public void onAfterIteration(){}

	@MireMexInternalCodegenAPI
	public void onAfterExperiment(){}



	@MireMexInternalAPI
	@Override
	public Object getMutexRead_xjal() {
		// This returns the main engine's locks captured at construction, even when called from a
		// worker thread.
		return mutexRead;
	}
	
	@MireMexInternalAPI
	@Override
	public Object getMutexWrite_xjal() {
		return mutexWrite;
	}


	@MireMexInternalAPI
	@Override
	public void registerPresentation_xjal(Presentation presentation){
		super.registerPresentation_xjal(presentation);
		
		// Every worker engine draws into the same presentation as the main engine.
		if (waitForRunThread()) {
			for (RunnerThreadPool.WorkerThread ee : evaluators.getThreads()) {
				ee.getEngine().setPresentation(presentation);
			}
		}
		
	}

	boolean waitForRunThread() {
		return evaluators != null;
	}

	public int getParallelEvaluatorsCount() {
		return waitForRunThread() ? evaluators.getThreads().length : 1;
	} 


	@Override
	public void onDestroy_xjal() {
		// super.getEngine() is used so the main engine is disposed even when this runs on a worker
		// thread.
		super.getEngine().dispose();
		// destroy the other engines for other threads:
		if (waitForRunThread()) {
			for (RunnerThreadPool.WorkerThread ee : evaluators.getThreads()) {
				ee.getEngine().dispose();
			}
		}
		super.onDestroy_xjal();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// This must read in the same order writeObject writes: default fields first, then the run
		// count.
		savedRunCount = in.readInt();
		initMutexes();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(getRunCount());
	}

	private void initMutexes(){
		// super.getEngine() bypasses the worker lookup. Without an engine, separate private lock
		// objects are used.
		final Engine engine = super.getEngine();
		mutexRead = engine != null ? engine.executionLock : new Object();
		mutexWrite = engine != null ? engine.stateLock : new Object();
	}
	
}
