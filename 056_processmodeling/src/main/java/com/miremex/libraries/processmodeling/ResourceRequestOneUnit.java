package com.miremex.libraries.processmodeling;

/**
 * A request that hands its task to units one at a time.
 */
interface ResourceRequestOneUnit
{
	/** The subtask the next unit given to the request does */
	ResourceUnitEntityServiceSubtask createSubtask();
}
