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

	/** Units that move to the agents they serve (the blocks compare unit types with it) */
	public static final ResourceType RESOURCE_MOVING = ResourceType.RESOURCE_MOVING;

	/** Whether the units stay where they are or move */
	public ResourceType type = ResourceType.RESOURCE_STATIC;

	/** Whether static units are shown with the default animation */
	public boolean showDefaultAnimationStatic;

	public ResourcePool()
	{
	}

	public ResourcePool(Engine engine, Agent owner, AgentList<? extends ResourcePool<T>> population)
	{
		super(engine, owner, population);
	}

	/**
	 * Whether the agent is a unit of this pool.
	 */
	public boolean containsUnit(Agent unit)
	{
		ResourceUnitExtension ext = unit.tryExt(ProcessModelKeys.RESOURCE_UNIT);
		return ext != null && ext.resourcePool() == this;
	}
}
