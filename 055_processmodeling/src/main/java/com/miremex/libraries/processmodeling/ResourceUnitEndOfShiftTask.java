/*
 * Marks a unit's end of shift and is excluded from usage statistics. When built with
 * deleteOnStart, starting it takes the unit out of its pool and deletes the unit agent. Otherwise
 * starting and terminating have no effect.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;

public class ResourceUnitEndOfShiftTask extends ResourceUnitBasicTask {
    private final boolean deleteWhenStarted;
    private static final long serialVersionUID = 1L;

    public ResourceUnitEndOfShiftTask(Agent unitAgent, double priority, boolean mayPreempt, ResourcePreemptionPolicy policy, boolean deleteOnStart) {
        super(unitAgent, priority, mayPreempt, policy.getTaskPreemptionPolicy());
        this.deleteWhenStarted = deleteOnStart;
    }

    @Override
    public ResourceTaskType taskType() {
        return ResourceTaskType.TASK_END_OF_SHIFT;
    }

    @Override
    public void onStart() {
        if (deleteWhenStarted) {
            ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.RESOURCE_UNIT)).resourcePool().removeUnit(unitAgent);
            unitAgent.deleteSelf();
        }
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public ResourceUsageState usageState() {
        return ResourceUsageState.USAGE_NOT_COUNTED;
    }
}
