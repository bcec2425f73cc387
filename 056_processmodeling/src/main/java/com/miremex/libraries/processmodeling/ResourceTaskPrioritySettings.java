package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Priority of a task of a resource unit, and whether it may take a unit from a task of lower
 * priority.
 */
@MireMexInternalAPI
public interface ResourceTaskPrioritySettings
{
	double priority();

	boolean mayPreempt();
}
