package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The model time of the runs of an optimization experiment, and when the optimization itself
 * stops: after a number of iterations, automatically when the objective stops improving, or when
 * one of the additional stop conditions holds at the end of a run.
 */
public class OptimizationModelTimeProperties extends ExperimentModelTimeProperties {

    private boolean stopAfterIterationCount = true;
    private int iterationCount = 500;
    private boolean automaticStop;
    private final List<ConditionBase> additionalStopConditions = new ArrayList<>();

    public boolean isStopAfterIterationCount() { return stopAfterIterationCount; }
    public void setStopAfterIterationCount(boolean stopAfterIterationCount) { this.stopAfterIterationCount = stopAfterIterationCount; }
    public int getIterationCount() { return iterationCount; }
    public void setIterationCount(int iterationCount) { this.iterationCount = iterationCount; }
    public boolean isAutomaticStop() { return automaticStop; }
    public void setAutomaticStop(boolean automaticStop) { this.automaticStop = automaticStop; }

    public List<ConditionBase> getAdditionalStopConditions() {
        return additionalStopConditions;
    }
}
