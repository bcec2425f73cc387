/*
 * A Release block whose go-home choice and wrap-up task settings (policy type, priority and
 * preemption policy) are each computed by a static RackPick method. Every override passes the
 * owner, this block and both agents it receives, in the same order, and returns the result
 * untouched.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;

final class RackPick$16 extends Release {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730302250112757L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$16(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	
	/**
	 * Both agent arguments go to RackPick in the order received.
	 */
	@Override
	public final boolean movingGoHome(Agent agent, Agent agent2) {
		return RackPick.access$2800(owner, this, agent, agent2);
	}

	@Override
	public final WrapUpPolicy wrapUpTaskPolicyType(Agent agent, Agent agent2) {
		return RackPick.access$2900(owner, this, agent, agent2);
	}

	@Override
	public final double wrapUpTaskPriority(Agent agent, Agent agent2) {
		return RackPick.access$3000(owner, this, agent, agent2);
	}

	@Override
	public final ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(Agent agent, Agent agent2) {
		return RackPick.access$3100(owner, this, agent, agent2);
	}
}
