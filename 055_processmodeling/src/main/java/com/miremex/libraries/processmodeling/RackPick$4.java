/*
 * A MoveTo block that acts as its own flowchart representative and gets its destination
 * coordinates from RackPick.access$3800, access$3900 and access$4000, each given the owner, this
 * block and the agent. Unlike RackPick$3 it does not override destinationRotation.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

final class RackPick$4 extends MoveTo {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730301967763445L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$4(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	@MireMexInternalAPI
	public final FlowchartBlock getFlowchartBlockRepresentative() {
		return this;
	}

	/**
	 * The agent argument is ignored; the result is this block for every agent, matching the
	 * no-argument overload.
	 */
	@Override
	@MireMexInternalAPI
	public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		return this;
	}
	
	@Override
	public final double destinationX(Agent agent) {
		return RackPick.access$3800(owner, this, agent);
	}

	@Override
	public final double destinationY(Agent agent) {
		return RackPick.access$3900(owner, this, agent);
	}

	@Override
	public final double destinationZ(Agent agent) {
		return RackPick.access$4000(owner, this, agent);
	}
}
