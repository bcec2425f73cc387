/*
 * Base for tasks held by a resource unit agent: it keeps the assigned unit, reports that unit as
 * busy, decides preemption from the task's own policy and priority, and on finish hands itself to
 * the unit's RESOURCE_UNIT extension.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * <p>
 * Base implementation of {@link ResourceUnitTask}.
 * </p>
 */
@MireMexInternalAPI
public abstract class AbstractResourceUnitTask implements ResourceUnitTask, Serializable {


    private static final long serialVersionUID = 1L;

    /** Resource unit agent the task is assigned to */
    Agent unitAgent;

    /** Constructor receives the resource unit agent the task is assigned to */
    public AbstractResourceUnitTask(Agent a) {
        unitAgent = a;
    }

    public ResourceUsageState usageState() {
        return ResourceUsageState.USAGE_BUSY;
    }

    public boolean mayBePreemptedBy(ResourceTaskPrioritySettings p) {
        switch (preemptionPolicy()) {
            case PP_NO_PREEMPTION:
                return false;
            default:
                // Any policy other than PP_NO_PREEMPTION lets p preempt only if p may preempt and
                // its priority is strictly higher: 5 beats 3, but 3 does not beat 3.
                return p.mayPreempt() && p.priority() > priority();
        }
    }

    public void setUnit(Agent ru) {
        unitAgent = ru;
    }

    public Agent unit() {
        return unitAgent;
    }

    public void finish() {
        // A unit must be set first; with a null unit this line throws.
        ResourceUnitExtension extension = (ResourceUnitExtension) unitAgent.ext(ExtensionKeys.RESOURCE_UNIT);
        extension.finishTask(this);
    }

    public String toString() {
        return unitAgent + "[" + (unitAgent != null ? ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.RESOURCE_UNIT)).resourcePool().getName() : "<null>")
            + "]." + getClass().getSimpleName();
    }

}
