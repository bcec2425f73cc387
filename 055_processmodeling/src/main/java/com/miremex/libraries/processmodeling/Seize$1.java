/*
 * An exit block owned by a Seize: each agent that leaves through it is handed to the Seize's
 * exit$action, together with this block.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

/**
 * Auxiliary object for {@link Seize}.
 */
final class Seize$1 extends Exit<Agent> {

    /**
     * The owner is stored only after the superclass constructor returns, so outer is null during
     * that constructor.
     */
    Seize$1(Seize owner, Engine engine, Agent _ownerAgent, AgentList<Agent> _collection) {
        super(engine, _ownerAgent, null);
        this.outer = owner;
    }

    private Seize outer;

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 576508279026703463L;


    @com.miremex.engine.MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
        // Returns this block itself, as the overload below does for any agent.
        return this;
	}

    @com.miremex.engine.MireMexInternalAPI
    @Override
	public FlowchartBlock getFlowchartBlockRepresentative(Agent _a) {
        return this;
	}

    @Override
    public void onExit(Agent _a) {
        // Passes this block along with the agent to the owning Seize.
        outer.exit$action(this, _a);
    }

}
