package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Experiment types that make multiple runs of model.
 */
public abstract class ExperimentMultipleRuns<ROOT extends Agent> extends ExperimentRunFast<ROOT> {
    private static final long serialVersionUID = 2450952192867261035L;

    /**
     * Steps of runs that have already finished. getStep adds the live engines' steps, and reset
     * clears it.
     */
    final AtomicLong completedSteps = new AtomicLong();
    /**
     * It is non-null exactly in parallel mode. Being transient and not restored by readObject, it
     * is null after deserialization.
     */
    transient WorkerPool workers;
    /**
     * These share the main engine's mutexes when that engine exists and are rebuilt after
     * deserialization.
     */
    private transient Object readMutex;
    private transient Object writeMutex;

    /**
     * The transient field to hold the number of runs before serialization. The field is initialized from
     * read-ed object
     */
    private transient int savedRunCount = 0;

    /**
     * Creates a new ExperimentMultipleRuns.
     *
     * @param isParallel  the flag passed to the superclass
     */
    public ExperimentMultipleRuns(boolean isParallel) {
        super(isParallel);
        // If super.getEngine() is null here, separate lock objects are created.
        initMutexes();
    }

    /**
     * This constant defines the 80% confidence level.
     */
    public static final ConfidenceLevel CONFIDENCE_LEVEL_80 = ConfidenceLevel.CONFIDENCE_LEVEL_80;

    /**
     * This constant defines the 90% confidence level.
     */
    public static final ConfidenceLevel CONFIDENCE_LEVEL_90 = ConfidenceLevel.CONFIDENCE_LEVEL_90;

    /**
     * This constant defines the 95% confidence level.
     */
    public static final ConfidenceLevel CONFIDENCE_LEVEL_95 = ConfidenceLevel.CONFIDENCE_LEVEL_95;

    /**
     * This constant defines the 98% confidence level.
     */
    public static final ConfidenceLevel CONFIDENCE_LEVEL_98 = ConfidenceLevel.CONFIDENCE_LEVEL_98;

    /**
     * This constant defines the 99% confidence level.
     */
    public static final ConfidenceLevel CONFIDENCE_LEVEL_99 = ConfidenceLevel.CONFIDENCE_LEVEL_99;

    /**
     * This constant defines the 99.9% confidence level.
     */
    public static final ConfidenceLevel CONFIDENCE_LEVEL_99_9 = ConfidenceLevel.CONFIDENCE_LEVEL_99_9;

    /**
     * This enumeration defines the confidence level.
     */
    public enum ConfidenceLevel {

        /**
         * 80% confidence level.
         */
        CONFIDENCE_LEVEL_80(1, 0),
        /**
         * 90% confidence level.
         */
        CONFIDENCE_LEVEL_90(2, 1),
        /**
         * 95% confidence level.
         */
        CONFIDENCE_LEVEL_95(3, 2),
        /**
         * 98% confidence level.
         */
        CONFIDENCE_LEVEL_98(4, 3),
        /**
         * 99% confidence level.
         */
        CONFIDENCE_LEVEL_99(5, 4),
        /**
         * 99.9% confidence level.
         */
        CONFIDENCE_LEVEL_99_9(6, 5);


        /**
         * Both follow declaration order, optQuestConstant from 1 and studentTableIndex from 0. For
         * example, 95% maps to 3 and 2.
         */
        private final int optQuestConstant;
        private final int studentTableIndex;

        ConfidenceLevel(int optQuestConstant, int studentTableIndex) {
            this.optQuestConstant = optQuestConstant;
            this.studentTableIndex = studentTableIndex;
        }

        @MireMexInternalAPI
        public int getOptQuestConstant() {
            return optQuestConstant;
        }

        @MireMexInternalAPI
        public int getStudentTableIndex() {
            return studentTableIndex;
        }
    }

    @Override
    public final Engine getEngine() {
        // In parallel mode a worker thread gets its own worker's engine, and every other thread
        // gets the main engine.
        if (isParallel()) {
            Thread t = Thread.currentThread();
            if (t instanceof WorkerPool.Worker) {
                return ((WorkerPool.Worker) t).getEngine();
            }
        }
        return super.getEngine();
    }

    @Override
    public long getStep() {
        // The total is the finished steps plus the current step of each worker engine, or of the
        // single engine when not parallel.
        long result = completedSteps.get();
        if (isParallel()) {
            for (WorkerPool.Worker worker : workers.getWorkers()) {
                result += worker.getEngine().getStep();
            }
        } else {
            result += super.getStep();
        }
        return result;
    }

    @Override
    void reset() {
        super.reset();
        completedSteps.set(0);
        if (isParallel()) {
            // Workers start only after the step counter has been cleared.
            workers.startWorkers();
        }
    }

    @Override
    public double getProgress() {
        if (getState() == Experiment.State.IDLE) {
            return 0;
        }
        if (getState() == Experiment.State.FINISHED || getState() == Experiment.State.ERROR) {
            return 1;
        }
        // -1 means the progress is unknown: the maximum is not positive or the completed count is
        // negative. For example, current iteration 4 with a maximum of 10 gives 3/10 = 0.3.
        int maxIter = getMaximumIterations();
        if (maxIter <= 0) return -1;
        int completedIter = getNumberOfCompletedIterations();
        if (completedIter < 0) return -1;
        return (double) completedIter / (double) maxIter;
    }

    @MireMexInternalAPI
    public double[] getSimulationProgress_xjal(double[] buffer) {
        if (isParallel()) {
            // The buffer is reused only when its length equals the worker count, or 1 when not
            // parallel. Otherwise a new array is returned, so callers must use the result.
            if (buffer == null || buffer.length != workers.getWorkers().length) {
                buffer = new double[workers.getWorkers().length];
            }
            int idx = 0;
            for (WorkerPool.Worker worker : workers.getWorkers()) {
                buffer[idx++] = worker.getEngine().getProgress();
            }
            return buffer;
        }
        else {
            if (buffer == null || buffer.length != 1) {
                buffer = new double[1];
            }
            buffer[0] = getEngine().getProgress();
            return buffer;
        }
    }

    /**
     * Returns the number of completed iterations, i.e. {@link #getCurrentIteration()} - 1.
     *
     * @return number of completed iterations.
     */
    public int getNumberOfCompletedIterations() {
        // This is -1 when getCurrentIteration() returns 0, which getProgress treats as unknown.
        return getCurrentIteration() - 1;
    }

    @Override
    public final int getRunCount() {
        if (isParallel()) {
            // Runs counted before serialization plus those of the current worker engines.
            // savedRunCount is used only in parallel mode.
            int result = savedRunCount;
            for (WorkerPool.Worker worker : workers.getWorkers()) {
                result += worker.getEngine().getRunCount();
            }
            return result;
        } else {
            return super.getRunCount();
        }
    }

    /**
     * Implementation specific method. Returns an integer representing the current iteration.
     *
     * @return the current iteration.
     */
    public abstract int getCurrentIteration();
    /**
     * Implementation specific method. Returns an integer representation of the maximum iteration number.
     *
     * @return the maximum iterations of the experiment.
     */
    public abstract int getMaximumIterations();

    /**
     * Specifies the variable number of replications to execute during experiment.
     *
     * @param minRuns    the minimum number of replications to be run
     * @param maxRuns    the maximum number of replications to be run
     * @param confLevel  the confidence level, one of the following constants:
     *                   {@link #CONFIDENCE_LEVEL_80}, {@link #CONFIDENCE_LEVEL_90},
     *                   {@link #CONFIDENCE_LEVEL_95}, {@link #CONFIDENCE_LEVEL_98},
     *                   {@link #CONFIDENCE_LEVEL_99}, {@link #CONFIDENCE_LEVEL_99_9}
     * @param precision  the value of the maximum tolerable deviation from the exact value
     * @see #setUseReplications(boolean)
     * @see #setFixedReplicationsNumber(int)
     */
    public abstract void setVariableReplicationsNumber(int minRuns, int maxRuns, ConfidenceLevel confLevel, double precision);

    /**
     * Specifies the fixed number of replications to run at every iteration.
     *
     * @param runs the number of replications to run
     * @see #isUseReplications()
     * @see #setVariableReplicationsNumber(int, int, ConfidenceLevel, double)
     */
    public abstract void setFixedReplicationsNumber(int runs);

    /**
     * Activates or deactivates the explicit replication control.
     *
     * @param useReplications the property value to set
     * @see #isUseReplications()
     */
    public abstract void setUseReplications(boolean useReplications);

    /**
     * Returns whether the experiment controls the number of
     * replications that are performed at every iteration.
     *
     * @return the property of the experiment.
     */
    public abstract boolean isUseReplications();

    /**
     * Returns an integer representing the current replication.
     *
     * @return the current replication.
     */
    public abstract int getCurrentReplication();

    /**
     * Indicates whether the current replication is the last one at the current iteration.
     *
     * @return true if no more replications are scheduled at the current iteration
     */
    public abstract boolean isLastReplication();

    /**
     * Called after an iteration.
     */
    @MireMexInternalCodegenAPI
    public void onAfterIteration() {
    }

    /**
     * Called after the experiment.
     */
    @MireMexInternalCodegenAPI
    public void onAfterExperiment() {
    }

    @Override
    @MireMexInternalAPI
    public Object getMutexRead_xjal() {
        return readMutex;
    }

    @Override
    @MireMexInternalAPI
    public Object getMutexWrite_xjal() {
        return writeMutex;
    }

    @Override
    @MireMexInternalAPI
    public void registerExperimentHost_xjal(IExperimentHost value) {
        super.registerExperimentHost_xjal(value);

        if (isParallel()) {
            // Worker engines are separate from the main engine, so each one is given the host too.
            for (WorkerPool.Worker worker : workers.getWorkers()) {
                worker.getEngine().setExperimentHost(value);
            }
        }
    }

    boolean isParallel() {
        return workers != null;
    }

    public int getParallelEvaluatorsCount() {
        return isParallel() ? workers.getWorkers().length : 1;
    }

    /**
     * Destroys the engine and the engines of all workers as well.
     */
    @Override
    public void onDestroy_xjal() {
        // super.getEngine() targets the main engine even when this is called on a worker thread,
        // where getEngine would return that worker's engine.
        super.getEngine().destroy();
        if (isParallel()) {
            for (WorkerPool.Worker worker : workers.getWorkers()) {
                worker.getEngine().destroy();
            }
        }
        super.onDestroy_xjal();
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The count written by writeObject is read back in the same position, right after the
        // default fields.
        this.savedRunCount = in.readInt();
        initMutexes();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The count is written because worker engines, and with them their run counts, are not
        // serialized.
        out.writeInt(getRunCount());
    }

    private void initMutexes() {
        // super.getEngine() always targets the main engine, whichever thread calls it.
        Engine engine = super.getEngine();
        this.readMutex = engine != null ? engine.readMutex : new Object();
        this.writeMutex = engine != null ? engine.writeMutex : new Object();
    }
}
