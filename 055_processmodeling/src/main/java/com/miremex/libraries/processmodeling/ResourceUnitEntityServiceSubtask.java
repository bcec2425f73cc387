/*
 * Represents one unit's share of a ResourceEntityServiceTask. Priority, preemption settings and
 * the entity all come from that shared task. Prepared, start, suspend and terminate events are
 * forwarded to it. The class also tracks which agent the unit is attached to and the slot index
 * that agent's entity extension handed back. Reattaching toggles the association off on the old
 * agent and on for the new one.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;

public class ResourceUnitEntityServiceSubtask extends AbstractResourceUnitTask implements ResourceUnitEntityTask {
    final ResourceEntityServiceTask serviceTask;

    private Agent attachedTo;

    // index returned by the attached agent's flowchart extension, -1 when not registered
    private int slotIndex = -1;

    /**
     * Set by onPreparedUnit and never reset in this class.
     */
    boolean prepared = false;

    /** Whether the unit has started the task once (it was sent to its start then) */
    boolean started = false;

    // order of the seize this unit serves among the entity's seizes, -1 when not given
    private int seizeIndex = -1;

    private static final long serialVersionUID = 1L;

    public ResourceUnitEntityServiceSubtask(ResourceEntityServiceTask serviceTask, Agent unitAgent) {
        super(unitAgent);
        this.serviceTask = serviceTask;
    }

    @Override
    public ResourceTaskType taskType() {
        return ResourceTaskType.TASK_ENTITY;
    }

    public void onPreparedUnit() {
        prepared = true;
        serviceTask.onUnitPrepared();
    }

    @Override
    public void onStart() {
        serviceTask.onSubtaskStart(this);
        // The flag is set after the service task is notified. During the first onSubtaskStart call
        // it is still false.
        started = true;
    }

    public void onSuspend() {
        serviceTask.onSubtaskSuspend(this);
    }

    @Override
    public void onTerminate() {
        serviceTask.onSubtaskTerminate(this);
    }

    @Override
    public double priority() {
        return serviceTask.priority;
    }

    @Override
    public boolean mayPreempt() {
        return serviceTask.allowPreemption;
    }

    @Override
    public TaskPreemptionPolicy preemptionPolicy() {
        return serviceTask.preemptionPolicy;
    }

    @Override
    public Agent getEntity() {
        return serviceTask.ownerAgent;
    }

    final int getSlotIndex() {
        return slotIndex;
    }

    final void onSlotRemoved(int index) {
        // Shifts down only for removals below this slot. With slot 3, removing 1 gives 2, while
        // removing 3 or 5 leaves 3.
        if (slotIndex > index)
            slotIndex--;
    }

    final void attachTo(Agent newAgent) {
        // Attaching to the current agent, including null to null, leaves the slot index untouched.
        if (newAgent == getAttachedTo())
            return;
        if (attachedTo != null)
            slotIndex = attachedTo.ext(ExtensionKeys.ENTITY).toggleAssociatedUnit(unitAgent, slotIndex);
        attachedTo = newAgent;
        if (newAgent != null)
            slotIndex = newAgent.ext(ExtensionKeys.ENTITY).toggleAssociatedUnit(unitAgent, slotIndex);
    }

    final void setSeizeIndex(int seizeIndex) {
        this.seizeIndex = seizeIndex;
    }

    public Agent getAttachedTo() {
        return attachedTo;
    }

    @Override
    public String toString() {
        // Fails if the service task has no owner agent, since getEntity() is dereferenced
        // directly.
        return super.toString() + ":" + serviceTask.seize.getFullName() + ":" + getEntity().getFullName();
    }
}
