/*
 * A SelectOutput block whose condition comes from RackPick.access$4700 and whose onEnter hook runs
 * RackPick.access$4800, both given the owning RackPick, this block and the agent.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackPick$8 extends SelectOutput {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730301964638194L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$8(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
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
		return RackPick.access$4700(owner, this, agent);
	}

	@Override
	public final void onEnter(Agent agent) {
		RackPick.access$4800(owner, this, agent);
	}
}
