package com.miremex.libraries.processmodeling;

/**
 * Whether the units of a pool stay where they are or move to the agents they serve.
 */
public enum ResourceType
{
	RESOURCE_STATIC,
	RESOURCE_MOVING
}
