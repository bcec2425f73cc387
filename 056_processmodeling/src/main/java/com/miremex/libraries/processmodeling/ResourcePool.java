package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * A pool of resource units that the Seize and Service blocks take and Release gives back.
 */
public class ResourcePool<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	public ResourcePool()
	{
	}

	public ResourcePool(Engine engine, Agent owner, AgentList<? extends ResourcePool<T>> population)
	{
		super(engine, owner, population);
	}
}
