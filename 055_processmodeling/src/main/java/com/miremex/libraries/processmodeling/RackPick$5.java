/*
 * A SelectOutput block that reports itself as its own flowchart representative and routes by a
 * condition computed in RackPick.access$4100 from the owner, this block and the agent.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

final class RackPick$5 extends SelectOutput {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730301967763429L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$5(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	@MireMexInternalAPI
	public final FlowchartBlock getFlowchartBlockRepresentative() {
		return this;
	}

	/**
	 * Returns this for any agent, including null, since the argument is not read.
	 */
	@Override
	@MireMexInternalAPI
	public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		return this;
	}
	
	@Override
	public final boolean condition(Agent agent) {
		return RackPick.access$4100(owner, this, agent);
	}
}
