package com.miremex.libraries.processmodeling;

/**
 * How a task of a resource unit counts in the utilization of its pool.
 */
public enum ResourceUsageState
{
	USAGE_BUSY,
	USAGE_IDLE,
	USAGE_NOT_COUNTED
}
