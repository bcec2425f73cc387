package com.miremex.engine;

/**
 * What happens to the task of a resource unit when a task of higher priority takes the unit.
 */
public enum TaskPreemptionPolicy {
	PP_NO_PREEMPTION,
	PP_WAIT_FOR_ORIGINAL_RESOURCE,
	PP_TERMINATE_SERVING,
	PP_SEIZE_ANY_RESOURCE,
	PP_CONTINUE_WITHOUT_RESOURCE
}
