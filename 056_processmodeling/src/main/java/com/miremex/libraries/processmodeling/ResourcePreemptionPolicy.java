package com.miremex.libraries.processmodeling;

/**
 * What a release does to the tasks the released units were doing.
 */
public enum ResourcePreemptionPolicy
{
	PP_NO_PREEMPTION,
	PP_TERMINATE
}
