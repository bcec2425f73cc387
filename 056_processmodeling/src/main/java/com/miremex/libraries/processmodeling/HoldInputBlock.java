package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;

/**
 * The input of a Hold block: an arriving entity is registered in the Hold, and made ready at the
 * output unless the Hold keeps it; the entity stays at the input until the output takes it.
 */
@MireMexInternalAPI
final class HoldInputBlock<T extends Agent> extends InputBlock<T>
{
	private static final long serialVersionUID = 1L;

	private final Hold<T> hold;

	HoldInputBlock(Hold<T> hold, Engine engine, Agent owner, AgentList<? extends InputBlock> population)
	{
		super(engine, owner, population);
		this.hold = hold;
	}

	@Override
	public void onAtEnter(T entity)
	{
		if (hold.enterAgent(entity))
		{
			hold.getOutputBlock().notifyReady(entity);
		}
	}

	/**
	 * The entity was taken away before it passed: it leaves the Hold's records, and its readiness
	 * at the output is withdrawn if it had one.
	 */
	@Override
	public void onCancelEnter(T entity, boolean fromNotification)
	{
		OutputBlock<T> output = hold.getOutputBlock();
		boolean held = !hold.isUnblocked() || !output.hasReady(entity);
		if (!held)
		{
			output.cancelReady(entity);
		}
		hold.cancelAgent(entity, held);
	}
}
