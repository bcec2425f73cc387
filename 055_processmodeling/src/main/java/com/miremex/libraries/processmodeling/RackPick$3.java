/*
 * A MoveTo block that names itself as its flowchart representative and takes its target position
 * and rotation from static RackPick methods. destinationX, destinationY, destinationZ and
 * destinationRotation each pass the owner, this block and the agent and return RackPick's double
 * as is.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

final class RackPick$3 extends MoveTo {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730301967763445L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$3(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	/**
	 * Both overloads return this block, so the representative is the same object with or without
	 * an agent.
	 */
	@MireMexInternalAPI
	public final FlowchartBlock getFlowchartBlockRepresentative() {
		return this;
	}

	@Override
	@MireMexInternalAPI
	public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		return this;
	}
	
	@Override
	public final double destinationX(Agent agent) {
		return RackPick.access$3400(owner, this, agent);
	}

	@Override
	public final double destinationY(Agent agent) {
		return RackPick.access$3500(owner, this, agent);
	}

	@Override
	public final double destinationZ(Agent agent) {
		return RackPick.access$3600(owner, this, agent);
	}

	@Override
	public final double destinationRotation(Agent agent) {
		return RackPick.access$3700(owner, this, agent);
	}
}
