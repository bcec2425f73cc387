/*
 * A MoveTo block whose destination coordinates come from RackPick: destinationX, destinationY and
 * destinationZ each forward to a separate static RackPick method with the owner, this block and
 * the agent, and no other movement setting is overridden here.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackPick$10 extends MoveTo {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730301964894898L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$10(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	/**
	 * Returns false for every blockStatisticsType, which is never read.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType blockStatisticsType) {
		return false;
	}
	@Override
	public final double destinationX(Agent agent) {
		return RackPick.access$5000(owner, this, agent);
	}

	@Override
	public final double destinationY(Agent agent) {
		return RackPick.access$5100(owner, this, agent);
	}

	@Override
	public final double destinationZ(Agent agent) {
		return RackPick.access$5200(owner, this, agent);
	}
}
