/*
 * A SelectOutput block for a Seize: the owner's out$condition decides, for each agent, which
 * output that agent takes.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

/**
 * Auxiliary object for {@link Seize}.
 */
final class Seize$4 extends SelectOutput<Agent> {

    Seize$4(Seize owner, Engine engine, Agent _ownerAgent, AgentList<Agent> _collection) {
        super(engine, _ownerAgent, null);
        this.outer = owner;
    }

    private Seize outer;

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 576508482160778599L;


    @com.miremex.engine.MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
	}

    @com.miremex.engine.MireMexInternalAPI
    @Override
	public FlowchartBlock getFlowchartBlockRepresentative(Agent _a) {
        // Whatever agent is given, this block itself is returned.
        return this;
	}

    @Override
    public boolean condition(Agent _a) {
        // Passes this block and the agent to the owner, whose true or false picks the branch.
        return outer.out$condition(this, _a);
    }

}
