package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TaskPreemptionPolicy;

/**
 * A task a resource unit does: serving an entity, its end of shift, a custom task. The unit's
 * extension queues the tasks, starts them, and lets one of higher priority take the unit.
 */
@MireMexInternalAPI
public interface ResourceUnitTask extends ResourceTaskPrioritySettings
{
	ResourceTaskType taskType();

	/** What happens to this task when a task of higher priority takes the unit */
	TaskPreemptionPolicy preemptionPolicy();

	/** How the task counts in the utilization of the pool */
	ResourceUsageState usageState();

	boolean mayBePreemptedBy(ResourceTaskPrioritySettings other);

	Agent unit();

	void setUnit(Agent unit);

	/** The unit starts doing the task */
	void onStart();

	/** The task was taken off the unit before it finished */
	void onTerminate();

	/** The task is done: the unit goes on with its next one */
	void finish();
}
