/*
 * A SelectOutput block whose condition and onEnter both forward to static RackPick methods,
 * handing over the owning RackPick, this block and the agent, so the routing logic lives in
 * RackPick.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackPick$1 extends SelectOutput {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730302250112930L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$1(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	/**
	 * Returns false for every blockStatisticsType; the argument is not read.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType blockStatisticsType) {
		return false;
	}
	@Override
	public final boolean condition(Agent agent) {
		return RackPick.access$100(owner, this, agent);
	}

	@Override
	public final void onEnter(Agent agent) {
		RackPick.access$200(owner, this, agent);
	}
}
