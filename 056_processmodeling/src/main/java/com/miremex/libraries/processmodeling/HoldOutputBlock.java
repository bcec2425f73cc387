package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;

/**
 * The output of a Hold block: it takes the entities straight from the Hold's input, and tells the
 * Hold when one has passed.
 */
@MireMexInternalAPI
final class HoldOutputBlock<T extends Agent> extends OutputBlock<T>
{
	private static final long serialVersionUID = 1L;

	private final Hold<T> hold;

	HoldOutputBlock(Hold<T> hold, Engine engine, Agent owner, AgentList<? extends OutputBlock> population)
	{
		super(engine, owner, population);
		this.hold = hold;
	}

	@Override
	public boolean instantTransmissionFromInput()
	{
		return true;
	}

	@Override
	public InputBlock inputBlock()
	{
		return hold.getInputBlock();
	}

	@Override
	public void onExit(T entity)
	{
		hold.exitAgent(entity);
	}
}
