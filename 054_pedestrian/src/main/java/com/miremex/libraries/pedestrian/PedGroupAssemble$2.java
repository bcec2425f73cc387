/*
 * Adapts the PedGroupAssemble_xjal grouping manager to a PedGroupAssemble. The grouping timeout
 * and time gap, the per-pedestrian group size and the same-group and group-created decisions are
 * each answered by the assemble given at construction. The begin and end grouping notifications
 * are forwarded the same way. Every call passes this block first, so one assemble can serve it
 * alongside its other blocks.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

/**
 * Manager block that groups pedestrians.
 * 
 * <p>
 * Grouping timeout and time gap are given in seconds.
 * </p>
 */
final class PedGroupAssemble$2 extends PedGroupAssemble_xjal {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 767902898949311964L;
	private PedGroupAssemble assemble;

	PedGroupAssemble$2(PedGroupAssemble assemble, Engine _engine, Agent _owner, AgentList _ownerPopulation) {
		super(_engine, _owner, null);
		
		this.assemble = assemble;
	}
	/**
	 * Returns <code>false</code>. Indicates that logging to the database is not supported.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public final boolean isLoggingToDB(LoggingType logType) {
		return false;
	}
	@Override
	public final double groupingTimeout() {
		return assemble.groupingTimeout(this);
	}
	@MireMexInternalCodegenAPI
	@Override
	public final TimeUnits getUnitsForCodeOf_groupingTimeout() {
		// The number from the assemble is read in seconds, so a returned 30 means a 30-second
		// grouping timeout.
		return SECOND;
	}
	@Override
	public final double groupingTimeGap() {
		return assemble.groupingTimeGap(this);
	}
	@MireMexInternalCodegenAPI
	@Override
	public final TimeUnits getUnitsForCodeOf_groupingTimeGap() {
		// The time gap is also read in seconds, so a returned 2.5 means 2.5 seconds.
		return SECOND;
	}
	@Override
	public final int groupSize( Agent p ) {
		// The pedestrian is passed through, so the assemble may give different pedestrians
		// different target group sizes.
		return assemble.groupSize(this, p);
	}
	@Override
	public final boolean isInSameGroup( PedGroup group, Agent ped1, Agent ped2 ) {
		return assemble.isInSameGroup( this, group, ped1, ped2 );
	}
	@Override
	public final boolean isGroupCreated( PedGroup group, Agent ped, int size ) {
		// The group, the pedestrian and the size are all handed over, and the assemble alone
		// decides whether the group counts as created.
		return assemble.isGroupCreated( this, group, ped, size );
	}
	@Override
	public final void onBeginGrouping( PedGroup group, Agent ped ) {
		assemble.onBeginGrouping( this, group, ped );
	}
	@Override
	public final void onEndGrouping( PedGroup group, Agent ped ) {
		assemble.onEndGrouping( this, group, ped );
	}
}
