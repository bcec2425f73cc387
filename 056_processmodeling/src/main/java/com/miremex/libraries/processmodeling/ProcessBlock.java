package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.State;
import com.miremex.engine.MireMexInternalAPI;

/**
 * Base of the helper agents the library's blocks embed to run actions later (executors of
 * deferred calls): agents that are not blocks of the flowchart.
 */
@MireMexInternalAPI
public abstract class ProcessBlock extends Agent
{
	private static final long serialVersionUID = 1L;

	public ProcessBlock()
	{
	}

	public ProcessBlock(Engine engine, Agent owner, AgentList<? extends ProcessBlock> population)
	{
		super(engine, owner, population);
	}

	/**
	 * Whether the helper no longer acts: its engine has finished or stopped on an error.
	 */
	final boolean isInactive()
	{
		State state = getEngine().getState();
		return state == State.FINISHED || state == State.ERROR;
	}

	/**
	 * Whether the helper's event may not be restarted (as {@link #isInactive()}).
	 */
	final boolean isBlocked()
	{
		return isInactive();
	}
}
