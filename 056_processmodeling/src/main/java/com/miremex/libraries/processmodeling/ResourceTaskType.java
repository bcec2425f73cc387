package com.miremex.libraries.processmodeling;

/**
 * The kind of a task of a resource unit.
 */
public enum ResourceTaskType
{
	TASK_ENTITY,
	TASK_WRAP_UP,
	TASK_END_OF_SHIFT,
	TASK_CUSTOM
}
