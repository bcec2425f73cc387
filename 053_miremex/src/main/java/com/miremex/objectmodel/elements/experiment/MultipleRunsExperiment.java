package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An experiment that runs the model several times (optimization, parameter variation).
 */
public abstract class MultipleRunsExperiment extends Experiment implements OMMultipleRunsExperiment {
    private boolean allowParallelEvaluations = true;
    /** @return whether the runs may be evaluated in parallel */
    public boolean isAllowParallelEvaluations() { return allowParallelEvaluations; }
    public void setAllowParallelEvaluations(boolean allowParallelEvaluations) { this.allowParallelEvaluations = allowParallelEvaluations; }

    // The code run after each iteration and after the whole experiment.
    @CodeField
    @Property("After Iteration Code")
    private String afterIterationCode;
    @CodeField
    @Property("After Experiment Code")
    private String afterExperimentCode;
    public String getAfterIterationCode() { return afterIterationCode; }
    public void setAfterIterationCode(String afterIterationCode) { this.afterIterationCode = afterIterationCode; }
    public String getAfterExperimentCode() { return afterExperimentCode; }
    public void setAfterExperimentCode(String afterExperimentCode) { this.afterExperimentCode = afterExperimentCode; }
}
