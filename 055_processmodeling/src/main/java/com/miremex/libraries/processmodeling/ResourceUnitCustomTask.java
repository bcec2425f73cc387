/*
 * Runs a user-described task, given by a ResourceTaskDescriptor, on a resource unit agent.
 * Priority, preemption flag and policy are read from the descriptor once, at construction. On
 * start, a delay task gets its end scheduled through the unit's pool, and a flowchart task hands
 * the unit agent to its start block. The ready time is then raised to the current time and the
 * descriptor is notified. Termination and finishing notify the descriptor first and then release
 * the task from the pool, but only if the pool tracks this descriptor.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.Schedule;

public class ResourceUnitCustomTask extends ResourceUnitBasicTask {

    private final ResourceTaskDescriptor descriptor;

    private double readyTime;

    private static final long serialVersionUID = 1L;

    public ResourceUnitCustomTask(ResourceTaskDescriptor descriptor, Agent unitAgent, double readyTime) {
        // The descriptor is evaluated before the field is set, so later changes to its priority or
        // preemption settings do not affect this task.
        super(unitAgent, descriptor.priority(unitAgent), descriptor.mayPreempt(unitAgent), descriptor.preemptionPolicy(unitAgent).getTaskPreemptionPolicy());
        this.descriptor = descriptor;
        this.readyTime = readyTime;
    }

    public ResourceTask taskDescriptor() {
        // Returns null when the descriptor is some other ResourceTaskDescriptor.
        return descriptor instanceof ResourceTask ? (ResourceTask) descriptor : null;
    }

    final ResourceTaskDescriptor getDescriptor() {
        return descriptor;
    }

    final double getReadyTime() {
        return readyTime;
    }

    @Override
    public ResourceTaskType taskType() {
        return descriptor.taskType_xjal();
    }

    @Override
    public ResourceUsageState usageState() {
        return descriptor.usageState(unitAgent);
    }

    @Override
    public void onStart() {
        switch (descriptor.taskType()) {
            case TASK_DELAY:
                final Schedule sch = ResourcePool.taskSchedule(descriptor, unitAgent);
                final double endTime;
                if (sch != null) {
                    // The end time comes from the schedule's next value after the ready time, not
                    // after the current time.
                    final double timeUntilSchRelease = sch.getTimeOfNextValue(readyTime);
                    // A late start keeps the full wait. With ready time 10, next schedule value 15
                    // and start at 12, the result is max(15, 12+5) = 17. Starting at 10 gives 15.
                    endTime = Math.max(timeUntilSchRelease, unitAgent.time() + (timeUntilSchRelease - readyTime));
                } else {
                    // With no schedule, the duration comes from the descriptor, evaluated in the
                    // unit's duration context.
                    endTime = unitAgent.time() + descriptor.taskDuration(unitAgent, ExtensionKeys.durationContext(unitAgent));
                }
                unitAgent.ext(ExtensionKeys.RESOURCE_UNIT).resourcePool().scheduleTaskEnd(this, endTime);
                break;
            case TASK_FLOWCHART:
                final ResourceTaskStart taskStart = descriptor.taskStartBlock(unitAgent);
                if (taskStart == null)
                    throw unitAgent.error("Enter block is not specified for task %s (unit %s)",
                            descriptor.getName(), unitAgent);
                taskStart.takeAgent(unitAgent);
                break;
            default:
                throw unitAgent.ext(ExtensionKeys.RESOURCE_UNIT).resourcePool().error("Invalid task type: %s for task %s",
                        descriptor.taskType(), descriptor.getName());
        }
        // The ready time never moves backwards. A ready time of 10 started at 12 becomes 12.
        readyTime = Math.max(readyTime, unitAgent.time());
        // The descriptor's start callback runs only after the task end is scheduled or the unit
        // has entered the start block.
        descriptor.onStart(unitAgent, this);
    }

    @Override
    public void onTerminate() {
        descriptor.onTerminate(unitAgent, this);
        releaseFromPool();
    }

    @Override
    public void finish() {
        descriptor.onFinish(unitAgent, this);
        releaseFromPool();
        // Pool release happens before the base finish runs.
        super.finish();
    }

    private void releaseFromPool() {
        if (ResourcePool.tracksTask(descriptor)) {
            unitAgent.ext(ExtensionKeys.RESOURCE_UNIT).resourcePool().releaseTask(this);
        }
    }

    @Override
    public String toString() {
        return descriptor.getName() + " : " + super.toString();
    }
}
