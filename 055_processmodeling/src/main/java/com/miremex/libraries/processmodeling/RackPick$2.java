/*
 * A PlainTransfer block whose only custom behaviour is onEnter, which hands the owning RackPick,
 * this block and the entering agent to RackPick.access$3300 and returns nothing.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackPick$2 extends PlainTransfer {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730302317200101L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$2(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	/**
	 * Returns false for every blockStatisticsType; the argument is ignored.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType blockStatisticsType) {
		return false;
	}
	@Override
	public final void onEnter(Agent agent) {
		RackPick.access$3300(owner, this, agent);
	}
}
