package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Port;

/**
 * Port of a library block: in and out ports find each other through the mapped ports of the blocks
 * and count the agents passed through them.
 */
public abstract class DEPort extends FlowchartPort
{
	private static final long serialVersionUID = 1L;

	/** Number of agents passed through this port */
	long transferCount;

	DEPort(FlowchartBlock block)
	{
		super(block);
	}

	@Override
	@MireMexInternalAPI
	public long count()
	{
		return transferCount;
	}

	/**
	 * The port that stands for this one outside the blocks: the top of its mappings.
	 */
	final Port<Object, Object> hostPort()
	{
		Port<Object, Object> port = this;
		while (!port.getUpLinks().isEmpty())
		{
			port = port.getUpLinks().get(0);
		}
		return port;
	}

	final FlowchartBlock getFlowchartBlockRepresentative()
	{
		return ((FlowchartBlock) getAgent()).getFlowchartBlockRepresentative();
	}

	final FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
	{
		return ((FlowchartBlock) getAgent()).getFlowchartBlockRepresentative(agent);
	}
}
