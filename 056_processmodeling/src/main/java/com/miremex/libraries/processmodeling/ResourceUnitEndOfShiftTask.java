/*
 * Models a resource unit's end-of-shift task. The resource preemption policy is converted into the
 * task's own preemption policy, and the task's usage is not counted. When started with endOfShift
 * true, the unit is removed from its pool and deleted; on termination the pool is told through
 * endOfShiftTaskTerminated.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;

public class ResourceUnitEndOfShiftTask extends ResourceUnitBasicTask {

    private final boolean endOfShift;

    private static final long serialVersionUID = 1L;

    public ResourceUnitEndOfShiftTask(Agent invokingAgent, double duration, boolean preemptable, ResourcePreemptionPolicy preemptionPolicy, boolean endOfShift) {
        super(invokingAgent, duration, preemptable, preemptionPolicy.getTaskPreemptionPolicy());
        this.endOfShift = endOfShift;
    }

    @Override
    public ResourceTaskType taskType() {
        return ResourceTaskType.TASK_END_OF_SHIFT;
    }

    @Override
    public void onStart() {
        // With endOfShift false, starting the task does nothing here.
        if (endOfShift) {
            ResourceUnitExtension ext = unitAgent.ext(ExtensionKeys.RESOURCE_UNIT);
            ext.resourcePool().removeUnit(unitAgent);
            unitAgent.deleteSelf();
        }
    }

    @Override
    public void onTerminate() {
        ResourceUnitExtension ext = unitAgent.ext(ExtensionKeys.RESOURCE_UNIT);
        ext.resourcePool().endOfShiftTaskTerminated(this, ext);
    }


    @Override
    public ResourceUsageState usageState() {
        return ResourceUsageState.USAGE_NOT_COUNTED;
    }

}
