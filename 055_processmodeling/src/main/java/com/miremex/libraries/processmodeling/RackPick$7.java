/*
 * A MoveTo block whose target coordinates, movement type and trip time are all supplied by static
 * RackPick methods, each receiving the owner, this block and the agent. The trip time comes back
 * as a plain double and is paired with the unit declared in getUnitsForCodeOf_tripTime.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

final class RackPick$7 extends MoveTo {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730301964830693L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$7(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType blockStatisticsType) {
		return false;
	}
	@Override
	public final double destinationX(Agent agent) {
		return RackPick.access$4200(owner, this, agent);
	}

	@Override
	public final double destinationY(Agent agent) {
		return RackPick.access$4300(owner, this, agent);
	}

	@Override
	public final double destinationZ(Agent agent) {
		return RackPick.access$4400(owner, this, agent);
	}

	@Override
	public final MovementType movementType(Agent agent) {
		return RackPick.access$4500(owner, this, agent);
	}

	@Override
	public final double tripTime(Agent agent) {
		return RackPick.access$4600(owner, this, agent);
	}

	/**
	 * Fixed at TimeUnits.SECOND for every call; it depends on neither the agent nor movementType.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public final TimeUnits getUnitsForCodeOf_tripTime() {
		return TimeUnits.SECOND;
	}
}
