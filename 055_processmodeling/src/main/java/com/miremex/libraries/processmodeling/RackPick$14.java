/*
 * A Delay block whose delay length and onEnter and onExit hooks come from static RackPick methods,
 * each given the owner, this block and the agent; onEnter also receives the delayTime value.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

final class RackPick$14 extends Delay {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730302250112677L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$14(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType blockStatisticsType) {
		return false;
	}
	@Override
	public final double delayTime(Agent agent) {
		return RackPick.access$2400(owner, this, agent);
	}

	/**
	 * Always TimeUnits.SECOND, the unit this class pairs with the bare double from delayTime; the
	 * RackPick method behind delayTime returns a double with no unit of its own.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public final TimeUnits getUnitsForCodeOf_delayTime() {
		return TimeUnits.SECOND;
	}
	
	
	@Override
	public final void onEnter(Agent agent, double delayTime) {
		RackPick.access$2500(owner, this, agent, delayTime);
	}

	@Override
	public final void onExit(Agent agent) {
		RackPick.access$2600(owner, this, agent);
	}
}
