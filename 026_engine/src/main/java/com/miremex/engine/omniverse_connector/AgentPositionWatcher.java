/*
 * Supplies an agent's position to the watcher by casting the raw instance to A and resolving its
 * placement through agentMatrix, which takes owner shapes into account.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.PositionAndScale;

/**
 * Provides the position value of an agent.
 *
 * @param <A> MireMex agent
 */
class AgentPositionWatcher<A extends Agent> extends AbstractPositionWatcher {

    public AgentPositionWatcher(UsdContext context) {
        super(context);
    }

    protected PositionAndScale getAgentPosition(A instance){
        return agentPosition(instance);
    }

    @Override
    protected PositionAndScale getPosition(Object instance) {
        return getAgentPosition((A) instance);
    }
}
