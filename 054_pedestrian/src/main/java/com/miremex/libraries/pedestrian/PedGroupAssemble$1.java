/*
 * Adapts a PedWait block to a PedGroupAssemble. Each wait callback (the location area for an
 * agent, the start of waiting, exit and cancel) goes to the assemble given at construction. The
 * callback passes this block as its first argument, so the assemble can tell which of its blocks
 * is calling.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.markup.AreaNode;

/**
 * Wait block to group pedestrians.
 */
final class PedGroupAssemble$1 extends PedWait {
	@MireMexInternalCodegenAPI private final static long serialVersionUID = 767902898995453340L;
	private PedGroupAssemble assemble;

	PedGroupAssemble$1(PedGroupAssemble assemble, Engine _engine, Agent _owner, AgentList _ownerPopulation) {
		super(_engine, _owner, null);
		
		// Every override below dereferences this field, so it is the only route from the wait
		// block back to the owning assemble.
		this.assemble = assemble;
	}
	/**
	 * Returns <code>false</code>. Indicates that logging to the database is not supported.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public final boolean isLoggingToDB(LoggingType logType) {
		// The result is the same for every log type, so this block never writes wait records to
		// the database.
		return false;
	}
	@Override
	public final AreaNode locationArea( Agent agent ) {
		return assemble.waitLocationArea( this, agent );
	}
	@Override
	public final void onBeginWait( Agent agent ) {
		assemble.onWaitBegin( this, agent );
	}
	@Override
	public final void onExit( Agent agent ) {
		assemble.onWaitExit( this, agent );
	}
	@Override
	public final void onCancel( Agent agent ) {
		assemble.onWaitCancel( this, agent );
	}
}
