package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

/**
 * How a request for units one by one is served: the entity's task has a subtask for each unit it
 * needs, handed to the units as they are given to the request.
 */
final class ResourceEntityServiceTaskOneByOnePolicy
{
	private final ResourceRequestOneByOne request;

	ResourceEntityServiceTaskOneByOnePolicy(ResourceRequestOneByOne request, int nUnits)
	{
		this.request = request;
		request.createTask(nUnits);
	}

	/** The unit does the next subtask of the entity's task */
	void assign(Agent unit)
	{
		Seize.assignOneUnit(request, unit);
	}
}
