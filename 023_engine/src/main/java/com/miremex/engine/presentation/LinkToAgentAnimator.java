package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.LinkToAgent;
import com.miremex.engine.LinkToAgentCollection;

/**
 * Draws the links of agents in a space.
 */
public interface LinkToAgentAnimator {

	/**
	 * Draws the link from the source agent to the agent it is connected to.
	 */
	void drawLink(Agent source, LinkToAgent<? extends Agent, ? extends Agent> link, boolean arrowBegin, boolean visibleOnly);

	/**
	 * Draws the links from the source agent to all agents it is connected to.
	 */
	void drawLink(Agent source, LinkToAgentCollection<? extends Agent, ? extends Agent> links, boolean arrowBegin, boolean visibleOnly);
}
