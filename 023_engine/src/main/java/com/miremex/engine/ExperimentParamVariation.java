/*
 * Runs a model once for each combination of range-varied parameter values. Each combination can be
 * repeated as replications until a fixed count is reached or a confidence-interval test ends it.
 * When more than one processor is available and parallel mode is not turned off, each iteration
 * becomes a RunIteration task fed to a RunnerThreadPool; otherwise runSequentially loops over
 * iterations and replications in the calling thread. Both paths share the stopped flag, the
 * recorded error, completedIterations and the iteration index. A paused parallel run parks its
 * unfinished tasks in pendingIterations so they can be enqueued again on resume.
 */
package com.miremex.engine;

import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ExperimentParamVariation<ROOT extends Agent>
        extends ExperimentMultipleRuns<ROOT> {

    private static final long serialVersionUID = 3597701752984577672L;

    /**
     * In parallel mode this is a synchronized list; otherwise it is the shared immutable empty
     * list, and readObject tests for that identity to tell the modes apart.
     */
    private List<RunIteration> pendingIterations;
    /**
     * A value of -1 means not yet computed; getMaximumIterations fills it on first call and never
     * recomputes it.
     */
    private int maximumIterationsCache = -1;

    /**
     * Zero-based; in parallel mode it is the next iteration to enqueue, and in sequential mode the
     * iteration now running. It is volatile because other threads read it through
     * getCurrentIteration.
     */
    private volatile int currentIterationIndex;
    /**
     * Atomic because worker threads increment it concurrently from RunIteration.onStop.
     */
    private final AtomicInteger completedIterations = new AtomicInteger();
    /**
     * Used only in sequential mode; each RunIteration keeps its own replicationIndex.
     */
    private int currentReplicationIndex;

    private boolean useReplications;
    private boolean fixedReplicationsNumber;
    private int minReplications;
    private int maxReplications;
    private double relativePrecision;
    private ConfidenceLevel confidenceLevel;
    private boolean lastReplication;

    /**
     * Set by worker threads on an error or stop condition and read by the scheduling loop, hence
     * volatile.
     */
    private volatile boolean stopped;
    /**
     * Becomes true once the last iteration index has been handed out, not when it finishes.
     */
    private boolean allIterationsScheduled;
    /**
     * Keeps the failure from either path until the run loop rethrows it after its bookkeeping.
     */
    private transient volatile Throwable error;

    public ExperimentParamVariation() {
        // Parallel mode is chosen exactly when this constructor creates evaluators, which
        // isParallel tests later.
        super(EngineUtils.getProcessorCount() == 1);
        if (EngineUtils.getProcessorCount() > 1) {
            evaluators =
                    new RunnerThreadPool(this, false);
            pendingIterations = Collections.synchronizedList(new ArrayList<RunIteration>());
        } else {
            pendingIterations = Collections.emptyList();
        }
    }

    public ExperimentParamVariation(boolean parallel) {
        // do not use experiment evaluators if single processor
        super(!parallel || EngineUtils.getProcessorCount() == 1);
        // Passing false forces sequential mode even on a multi-processor machine.
        if (parallel && EngineUtils.getProcessorCount() > 1) {
            evaluators =
                    new RunnerThreadPool(this, false);
            pendingIterations = Collections.synchronizedList(new ArrayList<RunIteration>());
        } else {
            pendingIterations = Collections.emptyList();
        }
    }

    @Override
    public final double getProgress() {
        // Reports completion when stopped, or when every iteration is scheduled and none is
        // parked, and only if the pool, when present, is idle; otherwise it defers to the
        // superclass.
        if ((stopped || (allIterationsScheduled && pendingIterations.isEmpty()))
                && (evaluators == null || evaluators.isIdle())) {
            return 1d;
        }
        return super.getProgress();
    }

    @Override
    public int getCurrentIteration() {
        // On a worker thread running a RunIteration this reports that task's iteration; on any
        // other thread it reports the shared index. The result is one-based.
        RunIteration currentIteration = initMutexes();
        return (currentIteration != null ? currentIteration.iterationIndex : currentIterationIndex) + 1;
    }

    @Override
    public int getNumberOfCompletedIterations() {
        return completedIterations.get();
    }

    @Override
    public int getCurrentReplication() {
        // Works like getCurrentIteration: the task's own replication on a worker thread, the
        // shared sequential index elsewhere, plus one.
        RunIteration currentIteration = initMutexes();
        return (currentIteration != null ? currentIteration.replicationIndex : currentReplicationIndex) + 1;
    }

    @Override
    public final boolean isUseReplications() {
        return useReplications;
    }

    @Override
    public void setUseReplications(boolean useReplications) {
        this.useReplications = useReplications;
        // Dropping the statistics makes runSequentially skip the per-replication confidence value.
        if (!useReplications) {
            replicationStatistics = null;
        }
    }

    @Override
    public void setFixedReplicationsNumber(int replicationsNumber) {
        // With min equal to max, a replication ends only through the maxReplications equality
        // test. No confidence statistics are kept, and useReplications is left as it was.
        fixedReplicationsNumber = true;
        this.minReplications = replicationsNumber;
        this.maxReplications = replicationsNumber;
        replicationStatistics = null;
    }

    @Override
    public void setVariableReplicationsNumber(int minReplications,
                                              int maxReplications, ConfidenceLevel confidenceLevel, double relativePrecision) {
        fixedReplicationsNumber = false;
        // For example, min 3 and max 10 pass, while min 0, or max 2 with min 3, throw.
        if (minReplications < 1 || maxReplications < minReplications) {
            throw new RuntimeException(UiMessages.replicationsRangeError);
        }
        if (confidenceLevel != ExperimentMultipleRuns.CONFIDENCE_LEVEL_80
                && confidenceLevel != ExperimentMultipleRuns.CONFIDENCE_LEVEL_90
                && confidenceLevel != ExperimentMultipleRuns.CONFIDENCE_LEVEL_95
                && confidenceLevel != ExperimentMultipleRuns.CONFIDENCE_LEVEL_98
                && confidenceLevel != ExperimentMultipleRuns.CONFIDENCE_LEVEL_99
                && confidenceLevel != ExperimentMultipleRuns.CONFIDENCE_LEVEL_99_9) {
            throw new RuntimeException(UiMessages.confidenceLevelError);
        }
        this.minReplications = minReplications;
        this.maxReplications = maxReplications;
        // This check runs after min and max are already stored, so a precision outside the open
        // interval (0, 1) throws with the new bounds kept.
        if (relativePrecision <= 0 || relativePrecision >= 1) {
            throw new RuntimeException(UiMessages.precisionRangeError);
        }
        this.relativePrecision = relativePrecision;
        this.confidenceLevel = confidenceLevel;
        // Only the sequential path uses these shared statistics; each parallel task creates its
        // own.
        if (!isParallel() && replicationStatistics == null) {
            replicationStatistics = new StatisticsDiscrete();
        }
    }

    /**
     * Returns the RunIteration that the current worker thread is executing, or null in sequential
     * mode or on any other thread. Callers use the result to choose between per-task and shared
     * state.
     */
    private RunIteration initMutexes() {
        if (isParallel()) {
            Thread currentThread = Thread.currentThread();
            if (currentThread instanceof RunnerThreadPool.WorkerThread) {
                PrioritizedTask currentTask = ((RunnerThreadPool.WorkerThread)currentThread).currentTask();
                if (RunIteration.class.isInstance(currentTask)) {
                    return (RunIteration) currentTask;
                }
            }
        }
        return null;
    }

    @Override
    public final boolean isLastReplication() {
        RunIteration currentIteration = initMutexes();
        return currentIteration != null ? currentIteration.lastReplication : lastReplication;
    }

    @MireMexInternalCodegenAPI
    public boolean evaluateStopConditions(ROOT _r) {
        // The default never ends the experiment early; a true result sets stopped after a run.
        return false;
    }

    public int getRangeParametersNumber() {
        // The default of zero makes getMaximumIterations return 1, a single iteration.
        return 0;
    }

    private int[] rangeValuesNumbers = null;

    /**
     * Caches the per-parameter value counts on first use. The array must have an entry for every
     * index below getRangeParametersNumber.
     */
    private int rangeValuesNumber(int rangeIndex) {
        if (rangeValuesNumbers == null) {
            rangeValuesNumbers = calculateRangeParameterValuesNumbers();
        }
        return rangeValuesNumbers[rangeIndex];
    }

    @MireMexInternalCodegenAPI
    public void setupRangeVariedParameter(ROOT _r, int changeIndex, int index, boolean init) {
    }

    @MireMexInternalCodegenAPI
    public double getValueForConfidenceComputation(ROOT _r) {
        return Double.NaN;
    }

    @MireMexInternalCodegenAPI
    public int[] calculateRangeParameterValuesNumbers() {
        return null;
    }

    @Override
    public int getMaximumIterations() {
        // The maximum is the product of the value counts; for example, counts 3 and 4 give 12
        // iterations. Later changes to the counts are not seen once cached.
        if (maximumIterationsCache < 0) {
            maximumIterationsCache = 1;
            int rangeParametersNumber = getRangeParametersNumber();
            for (int rangeParameterIndex = 0; rangeParameterIndex < rangeParametersNumber; rangeParameterIndex++) {
                maximumIterationsCache *= rangeValuesNumber(rangeParameterIndex);
            }
        }
        return maximumIterationsCache;
    }

    private StatisticsDiscrete replicationStatistics = null;

    @MireMexInternalCodegenAPI
    public void setupRootParameters(ROOT _r, int i, boolean initial) {
        int rangeParameterIndex;
        int rangeParametersNumber = getRangeParametersNumber();
        int currentIteration = getCurrentIteration() - 1;
        for (rangeParameterIndex = 0; rangeParameterIndex < rangeParametersNumber; rangeParameterIndex++) {
            int numberOfValues = rangeValuesNumber(rangeParameterIndex);
            // This is currentIteration modulo numberOfValues. For counts 3 and 4 at iteration 7:
            // parameter 0 gets 7 mod 3 = 1, the remainder becomes 2, and parameter 1 gets 2 mod 4
            // = 2.
            int parameterValueIndex = currentIteration - currentIteration / numberOfValues * numberOfValues;
            setupRangeVariedParameter(_r, rangeParameterIndex, parameterValueIndex, initial);
            currentIteration = currentIteration / numberOfValues;
        }
    }

    /**
     * Rows are indexed by degrees of freedom, the observation count minus one. Every 31 or more
     * uses row 0. confidenceLevel must already be set by setVariableReplicationsNumber.
     */
    private double tValue(int number) {
        if (number >= studentTable.length) {
            // The column comes from the confidence level; a degrees-of-freedom value of 0 also
            // lands on row 0.
            return studentTable[0][confidenceLevel.getStudentTableIndex()];
        }
        return studentTable[number][confidenceLevel.getStudentTableIndex()];
    }

    /**
     * Computes t times the deviation divided by the square root of n. For example, n = 5,
     * deviation 2 and 95% give 2.776 * 2 / 2.236, about 2.483. An empty statistic gives a
     * half-width of 0.
     */
    private double confidenceHalfWidth(StatisticsDiscrete stat) {
        int number = stat.count();
        if (number == 0) {
            return 0d;
        }
        return tValue(number - 1) * stat.deviation() / Math.sqrt(number);
    }

    /**
     * Iterations run in parallel when the experiment has its pool of evaluators.
     */
    private boolean isParallel() {
        return evaluators != null;
    }

    @Override
    String initLibraries() {
        return UiMessages.parameterVariationThreadName;
    }

    @Override
    final State runExperiment(boolean restart) {
        State result;
        if (isParallel()) {
            result = runParallel(restart);
        } else {
            result = runSequentially(restart);
        }
        // onAfterExperiment runs only when the run ends FINISHED, not when it pauses.
        if (result == FINISHED) {
            onAfterExperiment();
        }
        return result;
    }

    private State runParallel(boolean restart) {
        boolean submitMoreIterations = true;
        // A restart clears the counters, the parked tasks, the stop flag and the error before any
        // scheduling starts.
        if (restart) {
            currentIterationIndex = 0;
            completedIterations.set(0);
            pendingIterations.clear();
            stopped = false;
            allIterationsScheduled = false;
            error = null;
        } else {
            // On resume, parked tasks go back to the pool. If an interrupt is already requested,
            // only the last parked task is enqueued, no new iterations are submitted, and the rest
            // stay parked.
            synchronized (pendingIterations) {
                if (!pendingIterations.isEmpty()) {
                    if (!isInterruptRequested()) {
                        for (RunIteration wr1 : pendingIterations) {
                            evaluators.enqueue(wr1);
                        }
                        pendingIterations.clear();
                    } else {
                        submitMoreIterations = false;
                        evaluators.enqueue(pendingIterations.remove(pendingIterations.size() - 1));
                    }
                }
            }
        }
        validateState();
        int maximumIterations = getMaximumIterations();
        getEngine().initVMethods();
        // Each pass waits for the pool queue to empty before enqueuing the next iteration, so
        // iterations are fed in order one at a time.
        while (submitMoreIterations && !allIterationsScheduled) {
            evaluators.awaitQueueEmpty();
            if (stopped) {
                break;
            }
            evaluators.enqueue(new RunIteration(currentIterationIndex));
            // The index advances only while another iteration remains. For a maximum of 12,
            // enqueuing index 11 sets allIterationsScheduled and leaves the index at 11.
            if (currentIterationIndex + 1 < maximumIterations) {
                currentIterationIndex++;
            } else {
                allIterationsScheduled = true;
            }
            if (isInterruptRequested()) {
                break;
            }
        }
        // Waiting for the workers before reading error lets task failures surface here as a thrown
        // exception.
        evaluators.waitUntilIdle();
        if (error != null) {
            stopped = true;
            throw EngineUtils.toRuntimeException(error);
        }
        // Parked tasks keep the result PAUSED even after every iteration has been scheduled.
        return stopped || (allIterationsScheduled && pendingIterations.isEmpty()) ? FINISHED : PAUSED;
    }

    private State runSequentially(boolean restart) {
        // The outer loop covers iterations and the inner do-while covers replications of the same
        // iteration. A restart also clears the shared replication state and statistics.
        if (restart) {
            currentIterationIndex = 0;
            completedIterations.set(0);
            currentReplicationIndex = 0;
            lastReplication = false;
            stopped = false;
            allIterationsScheduled = false;
            error = null;
            if (replicationStatistics != null) {
                replicationStatistics.reset();
            }
        }
        validateState();
        int maximumIterations = getMaximumIterations();
        Engine engine = getEngine();
        engine.initVMethods();
        while (!stopped && !allIterationsScheduled) {
            boolean runMoreReplications = true;
            do {
                // The previous engine run's step count is added before resetBeforeStart clears the
                // engine.
                accumulatedSteps.addAndGet(engine.getStep());
                engine.resetBeforeStart();
                Agent _r = loadRoot(engine);
                setupRootParameters((ROOT) _r, currentIterationIndex, isLoadRootFromSnapshot());
                onBeforeSimulationRun((ROOT) _r);
                // The engine is started only if loading the root left it idle.
                if (engine.getState() == Engine.IDLE) {
                    engine.start(_r);
                }
                try {
                    engine.runFast();
                    // An engine that ends in ERROR or PAUSED becomes a recorded error, not an
                    // immediate throw, so the stop conditions and engine.stop still run.
                    if (engine.getState() == Engine.ERROR) {
                        throw new RuntimeException(String.format(UiMessages.iterationErrorFormat, getCurrentIteration()));
                    }
                    if (engine.getState() == Engine.PAUSED) {
                        throw new RuntimeException(String.format(UiMessages.iterationPausedFormat, getCurrentIteration()));
                    }
                } catch (Throwable t) {
                    EngineUtils.rethrowIfThreadDeath(t);
                    error = t;
                    stopped = true;
                }
                // The |= keeps a stop that was already set by an error.
                stopped |= evaluateStopConditions((ROOT) _r);
                double confidenceReplications = 0d;
                if (replicationStatistics != null) {
                    confidenceReplications = getValueForConfidenceComputation((ROOT) _r);
                    replicationStatistics.add(confidenceReplications);
                }
                // Replications end when the run is stopped, replications are off, or the maximum
                // is reached. With a variable count past the minimum, they also end when the
                // half-width is within relativePrecision of the latest value, or when the mean
                // differs from that value by more than the half-width. For example, precision
                // 0.05, latest value 40 and half-width 1.8 end them, since 1.8 <= 2.
                if (stopped || !useReplications || currentReplicationIndex + 1 == maxReplications) {
                    lastReplication = true;
                } else if (!fixedReplicationsNumber && currentReplicationIndex + 1 >= minReplications) {
                    double width = confidenceHalfWidth(replicationStatistics);
                    if (width <= relativePrecision * Math.abs(confidenceReplications)) {
                        lastReplication = true;
                    }
                    if (!lastReplication) {
                        if (Math.abs(replicationStatistics.mean() - confidenceReplications) > width) {
                            lastReplication = true;
                        }
                    }
                }
                try {
                    // Errors from stopping the engine are recorded the same way as run errors.
                    engine.stop();
                    if (engine.getState() == Engine.ERROR) {
                        throw new RuntimeException(String.format(UiMessages.iterationErrorFormat, getCurrentIteration()));
                    }
                } catch (Throwable t) {
                    EngineUtils.rethrowIfThreadDeath(t);
                    error = t;
                    stopped = true;
                }
                runMoreReplications = !lastReplication;
                // Finishing an iteration runs the callback and counts it. It then advances to the
                // next iteration with fresh replication state, or marks all iterations scheduled;
                // after a stop the index stays put.
                if (lastReplication) {
                    onAfterIteration();
                    completedIterations.incrementAndGet();
                    if (!stopped) {
                        if (currentIterationIndex + 1 < maximumIterations) {
                            currentIterationIndex++;
                            currentReplicationIndex = 0;
                            lastReplication = false;
                            if (replicationStatistics != null) {
                                replicationStatistics.reset();
                            }
                        } else {
                            allIterationsScheduled = true;
                        }
                    }
                } else {
                    currentReplicationIndex++;
                }
                // The error is thrown only after the counters are updated, so they include the
                // failed iteration.
                if (error != null) {
                    stopped = true;
                    throw EngineUtils.toRuntimeException(error);
                }
                // step sets the interrupt flag, so a single step returns here after exactly one
                // replication.
                if (isInterruptRequested()) {
                    return stopped || allIterationsScheduled ? FINISHED : PAUSED;
                }
            } while (runMoreReplications);
        }
        return stopped || allIterationsScheduled ? FINISHED : PAUSED;
    }

    /**
     * error is transient. The pool is rebuilt with threads started, only when the constructor chose
     * parallel mode.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reading the default fields first restores pendingIterations, which the mode test below
        // needs.
        in.defaultReadObject();
        // the evaluators are recreated after deserialization
        if (EngineUtils.getProcessorCount() > 1
                && pendingIterations != Collections.<RunIteration>emptyList()) {
            evaluators =
                    new RunnerThreadPool(this, false);
            evaluators.startNewThreads();
        }
    }

    /**
     * One iteration runs on a worker thread, possibly over several replications. isActive reports
     * through hasMore whether another replication of this iteration remains. Its replication
     * fields mirror the shared sequential ones.
     */
    private class RunIteration extends PrioritizedTask {
        private static final long serialVersionUID = 1041899025923861316L;
        private final int iterationIndex;
        private int replicationIndex = 0;
        private boolean lastReplication = false;
        private final StatisticsDiscrete replicationStatistics;
        private boolean hasMore;

        private RunIteration(int iterationIndex) {
            super(true, true);
            this.iterationIndex = iterationIndex;
            // Statistics exist only for a variable replication count; with a fixed count,
            // replications end only by the maximum or a stop.
            replicationStatistics = useReplications && !fixedReplicationsNumber ? new StatisticsDiscrete() : null;
        }

        @Override
        void onStart() {
            engine.notifyExperimentOnFinish = false;
            accumulatedSteps.addAndGet(engine.getStep());
            // Setup failures are recorded instead of thrown so that the scheduling thread rethrows
            // them after the pool is idle.
            try {
                engine.resetBeforeStart();
                Agent _r = loadRoot(engine);
                setupRootParameters((ROOT) _r, iterationIndex, isLoadRootFromSnapshot());
                onBeforeSimulationRun((ROOT) _r);
                if (engine.getState() == Engine.IDLE) {
                    engine.start(_r);
                }
            } catch (Throwable t) {
                EngineUtils.rethrowIfThreadDeath(t);
                error = t;
                stopped = true;
            }
        }

        @Override
        void execute() {
            try {
                // Ending in ERROR or PAUSED counts as a failure of this iteration and stops the
                // whole experiment.
                engine.runFast();
                if (engine.getState() == Engine.ERROR) {
                    throw new RuntimeException(String.format(UiMessages.iterationErrorFormat, getCurrentIteration()));
                }
                if (engine.getState() == Engine.PAUSED) {
                    throw new RuntimeException(String.format(UiMessages.iterationPausedFormat, getCurrentIteration()));
                }
            } catch (Throwable t) {
                EngineUtils.rethrowIfThreadDeath(t);
                error = t;
                stopped = true;
            }
        }

        @Override
        void onStop() {
            try {
                onEngineFinished();
            } catch (Throwable t) {
                EngineUtils.rethrowIfThreadDeath(t);
                error = t;
                stopped = true;
            }
            Agent _r = engine.getRoot();
            if (evaluateStopConditions((ROOT) _r)) {
                stopped = true;
            }
            double confidenceReplications = 0d;
            if (replicationStatistics != null) {
                confidenceReplications = getValueForConfidenceComputation((ROOT) _r);
                replicationStatistics.add(confidenceReplications);
            }
            // Uses the same end-of-replication test as runSequentially, applied to this task's own
            // index and statistics.
            if (stopped || !useReplications || replicationIndex + 1 == maxReplications) {
                lastReplication = true;
            } else if (!fixedReplicationsNumber && replicationIndex + 1 >= minReplications) {
                double width = confidenceHalfWidth(replicationStatistics);
                if (width <= relativePrecision * Math.abs(confidenceReplications)) {
                    lastReplication = true;
                }
                if (!lastReplication) {
                    if (Math.abs(replicationStatistics.mean() - confidenceReplications) > width) {
                        lastReplication = true;
                    }
                }
            }
            engine.stop();
            hasMore = !lastReplication;
            if (lastReplication) {
                onAfterIteration();
                completedIterations.incrementAndGet();
            } else {
                replicationIndex++;
            }
            // On an interrupt, an unfinished task parks itself in pendingIterations, keeping its
            // replication index and statistics, so runParallel can enqueue it again on resume.
            if (isInterruptRequested()) {
                hasMore = false;
                if (!lastReplication) {
                    pendingIterations.add(this);
                }
            }
        }

        @Override
        boolean isActive() {
            return hasMore;
        }

    }

    /**
     * Indexed as [degrees of freedom][confidence level column]. Row 0 covers 31 or more degrees of
     * freedom.
     */
    private static final double[][] studentTable = {
            {1.282, 1.645, 1.960, 2.326, 2.576, 3.291},
            {3.078, 6.314, 12.706, 31.821, 63.657, 636.619}, // 0 - 80% 1 - 90% 2 - 95% 3 - 98% 4 - 99% 5 - 99.9%
            {1.886, 2.920, 4.303, 6.965, 9.925, 31.599},
            {1.638, 2.353, 3.182, 4.541, 5.841, 12.924},
            {1.533, 2.132, 2.776, 3.747, 4.604, 8.610},
            {1.476, 2.015, 2.571, 3.365, 4.032, 6.869},
            {1.440, 1.943, 2.447, 3.143, 3.707, 5.959},
            {1.415, 1.895, 2.365, 2.998, 3.499, 5.408},
            {1.397, 1.860, 2.306, 2.896, 3.355, 5.041},
            {1.383, 1.833, 2.262, 2.821, 3.250, 4.781},
            {1.372, 1.812, 2.228, 2.764, 3.169, 4.587},
            {1.363, 1.796, 2.201, 2.718, 3.106, 4.437},
            {1.356, 1.782, 2.179, 2.681, 3.055, 4.318},
            {1.350, 1.771, 2.160, 2.650, 3.012, 4.221},
            {1.345, 1.761, 2.145, 2.624, 2.977, 4.140},
            {1.341, 1.753, 2.131, 2.602, 2.947, 4.073},
            {1.337, 1.746, 2.120, 2.583, 2.921, 4.015},
            {1.333, 1.740, 2.110, 2.567, 2.898, 3.965},
            {1.330, 1.734, 2.101, 2.552, 2.878, 3.922},
            {1.328, 1.729, 2.093, 2.539, 2.861, 3.883},
            {1.325, 1.725, 2.086, 2.528, 2.845, 3.850},
            {1.323, 1.721, 2.080, 2.518, 2.831, 3.819},
            {1.321, 1.717, 2.074, 2.508, 2.819, 3.792},
            {1.319, 1.714, 2.069, 2.500, 2.807, 3.768},
            {1.318, 1.711, 2.064, 2.492, 2.797, 3.745},
            {1.316, 1.708, 2.060, 2.485, 2.787, 3.725},
            {1.315, 1.706, 2.056, 2.479, 2.779, 3.707},
            {1.314, 1.703, 2.052, 2.473, 2.771, 3.690},
            {1.313, 1.701, 2.048, 2.467, 2.763, 3.674},
            {1.311, 1.699, 2.045, 2.462, 2.756, 3.659},
            {1.310, 1.697, 2.043, 2.457, 2.750, 3.646}
    };

}
