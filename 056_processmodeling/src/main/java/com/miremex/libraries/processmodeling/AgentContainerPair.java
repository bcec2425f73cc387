package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * An agent and the block it was removed from, kept until the block is told about the removal.
 */
final class AgentContainerPair<A, C> implements Serializable
{
	private static final long serialVersionUID = 1L;

	final A agent;

	final C container;

	AgentContainerPair(A agent, C container)
	{
		this.agent = agent;
		this.container = container;
	}
}
