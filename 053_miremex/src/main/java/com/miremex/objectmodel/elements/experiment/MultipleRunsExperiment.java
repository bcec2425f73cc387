package com.miremex.objectmodel.elements.experiment;

/**
 * An experiment that runs the model several times (optimization, parameter variation).
 */
public abstract class MultipleRunsExperiment extends Experiment implements OMMultipleRunsExperiment {
    private boolean allowParallelEvaluations = true;
    /** @return whether the runs may be evaluated in parallel */
    public boolean isAllowParallelEvaluations() { return allowParallelEvaluations; }
    public void setAllowParallelEvaluations(boolean allowParallelEvaluations) { this.allowParallelEvaluations = allowParallelEvaluations; }
}
