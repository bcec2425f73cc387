package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;

/**
 * What a release does to the tasks the released units were doing.
 */
public enum ResourcePreemptionPolicy
{
	PP_NO_PREEMPTION,
	PP_TERMINATE;

	/**
	 * The policy of a unit's task: a task that may not be preempted, or one that ends when a task
	 * of higher priority takes the unit.
	 */
	public TaskPreemptionPolicy getTaskPreemptionPolicy()
	{
		return this == PP_NO_PREEMPTION ? TaskPreemptionPolicy.PP_NO_PREEMPTION : TaskPreemptionPolicy.PP_TERMINATE_SERVING;
	}
}
