/*
 * Holds the priority, preemption flag and preemption policy of a resource unit task. The
 * constructor checks them once and the three overridden accessors return the stored values
 * unchanged. Subclasses supply the task type and what happens on start and termination.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public abstract class ResourceUnitBasicTask extends AbstractResourceUnitTask {
    private double taskPriority;
    private boolean preemptAllowed;
    private TaskPreemptionPolicy preemptionPolicy;
    private static final long serialVersionUID = 1L;

    public ResourceUnitBasicTask(Agent unitAgent, double priority, boolean mayPreempt, TaskPreemptionPolicy preemptionPolicy) {
        super(unitAgent);
        // Only NaN is rejected, so infinite priorities are accepted.
        if (Double.isNaN(priority))
            throw unitAgent.error(Messages.format(Messages.PARAMETER_INVALID_VALUE, "priority", priority));
        // Rejecting null here means preemptionPolicy() never returns null.
        if (preemptionPolicy == null)
            throw unitAgent.error(Messages.format(Messages.PARAMETER_IS_NULL, "preemptionPolicy"));
        this.taskPriority = priority;
        this.preemptAllowed = mayPreempt;
        this.preemptionPolicy = preemptionPolicy;
    }

    @Override
    public double priority() {
        return taskPriority;
    }

    @Override
    public boolean mayPreempt() {
        return preemptAllowed;
    }

    @Override
    public TaskPreemptionPolicy preemptionPolicy() {
        return preemptionPolicy;
    }

}
