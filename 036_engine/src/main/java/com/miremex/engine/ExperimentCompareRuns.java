package com.miremex.engine;

import com.miremex.engine.internal.Messages;

/**
 * The Experiment type for comparing several runs.
 * <p/>
 * Extend this class in order to implement a completely custom run of several models.
 */
public abstract class ExperimentCompareRuns<ROOT extends Agent> extends ExperimentRunFast<ROOT> {
    private static final long serialVersionUID = -6688751739228434697L;

    public ExperimentCompareRuns() {
        super(true);
    }

    @Override
    String getTypeName() {
        return Messages.compareRunsTypeName;
    }

    /**
     * Set up the parameters for the next root of the model.
     * @param root model root
     * @param isLoadRootFromSnapshot indicates whether root is loading from snapshot or not.
     */
    @MireMexInternalCodegenAPI
    public abstract void setupRootParameters(ROOT root, boolean isLoadRootFromSnapshot);

    /**
     * Runs one model root to completion in a single call. Parameters are set before prepareRoot,
     * and the experiment is stopped right after the engine, so IDLE is always returned.
     */
    @Override
    final Experiment.State runExperiment(boolean isAsyncRequest) {
        Engine engine = getEngine();
        engine.resetBeforeStart();
        ROOT root = (ROOT) createRoot(engine);
        setupRootParameters(root, isLoadRootFromSnapshot());
        afterSetupRootParameters();

        prepareRoot(root);

        // When the engine is not IDLE, start is skipped and runFast proceeds from the engine's
        // existing state.
        if(engine.getState() == Engine.IDLE) {
            engine.start(root);
        }

        engine.beforeRunFast();
        engine.runFast();
        engine.stop();
        this.stop();

        return IDLE;
    }

    /**
     * Destroys the engine as well.
     */
    @Override
    public void onDestroy_xjal() {
        getEngine().destroy();
        super.onDestroy_xjal();
    }

    @Override
    public final double getProgress() {
        // Only a running experiment reads the engine's progress. Before the start it reports 0,
        // and after finishing or an error it reports 1.
        if (getState() == Experiment.State.IDLE) {
            return 0;
        }
        if (getState() == Experiment.State.FINISHED || getState() == Experiment.State.ERROR) {
            return 1;
        }
        return getEngine().getProgress();
    }

    @Override
    public boolean isCommandEnabled(Command command) {
        // Step, pause and stop are always disabled because runExperiment runs to the end without
        // returning control.
        if (command == Command.STEP || command == Command.PAUSE || command == Command.STOP) {
            return false;
        }
        return super.isCommandEnabled(command);
    }
}
