package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.LinkToAgent;
import com.miremex.engine.LinkToAgentCollection;

/**
 * Draws the links of agents in a space presentation; the generated drawLinksToAgents of an agent
 * hands each of its links to it.
 */
public interface LinkToAgentAnimator {

    /**
     * Draws the link of the agent.
     *
     * @param arrowBegin whether the line starts at the agent (with the link's arrow)
     * @param visibleOnly whether only links whose animation settings are visible are drawn
     */
    void drawLink(Agent agent, LinkToAgent<? extends Agent, ? extends Agent> link, boolean arrowBegin,
            boolean visibleOnly);

    /** Draws each connection of the agent's link collection, as for a single link. */
    void drawLink(Agent agent, LinkToAgentCollection<? extends Agent, ? extends Agent> links, boolean arrowBegin,
            boolean visibleOnly);
}
