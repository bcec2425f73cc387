package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;

/**
 * Base of the blocks that resource units can pass through on their way to or from a seize.
 */
@MireMexInternalAPI
public abstract class DEBlockResCompatible extends DEBlock implements ResourceCompatibleBlock
{
	private static final long serialVersionUID = 1L;

	public DEBlockResCompatible()
	{
	}

	public DEBlockResCompatible(Engine engine, Agent owner, AgentList<? extends DEBlockResCompatible> population)
	{
		super(engine, owner, population);
	}
}
