/*
 * A MoveTo block whose destination node, attractor, resource pool, agent and X, Y, Z coordinates,
 * along with its onEnter hook, are each answered by a separate static RackPick method. Each
 * override forwards the owner, this block and the agent unchanged and returns any result as is, so
 * the class holds no state beyond owner and makes no choice among the destinations itself.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;

final class RackPick$11 extends MoveTo {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730302250112754L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$11(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType blockStatisticsType) {
		return false;
	}
	@Override
	public final INode destinationNode(Agent agent) {
		return RackPick.access$300(owner, this, agent);
	}

	@Override
	public final Attractor destinationAttractor(Agent agent) {
		return RackPick.access$400(owner, this, agent);
	}

	@Override
	public final ResourcePool destinationResource(Agent agent) {
		return RackPick.access$500(owner, this, agent);
	}

	@Override
	public final Agent destinationAgent(Agent agent) {
		return RackPick.access$600(owner, this, agent);
	}

	@Override
	public final double destinationX(Agent agent) {
		return RackPick.access$700(owner, this, agent);
	}

	@Override
	public final double destinationY(Agent agent) {
		return RackPick.access$800(owner, this, agent);
	}

	@Override
	public final double destinationZ(Agent agent) {
		return RackPick.access$900(owner, this, agent);
	}

	/**
	 * Forwards the entering agent to RackPick.access$1000; nothing comes back, so any effect of
	 * entering happens in RackPick.
	 */
	@Override
	public final void onEnter(Agent agent) {
		RackPick.access$1000(owner, this, agent);
	}
}
