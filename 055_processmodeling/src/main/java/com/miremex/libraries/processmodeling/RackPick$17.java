/*
 * A SelectOutput block whose condition is decided by RackPick.access$3200, given the owning
 * RackPick, this block and the agent; it has no onEnter override and keeps no state but owner.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackPick$17 extends SelectOutput {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730302250042086L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$17(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	/**
	 * Gives false for every blockStatisticsType, which is never read.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType blockStatisticsType) {
		return false;
	}
	@Override
	public final boolean condition(Agent agent) {
		return RackPick.access$3200(owner, this, agent);
	}
}
