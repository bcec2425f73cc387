/*
 * Group-assembly block for a PedSource: the owner decides whether two pedestrians belong to the
 * same group and whether a group counts as created, and it is told when grouping of a pedestrian
 * begins and ends. Every call forwards this block with the group and pedestrian arguments
 * unchanged; database logging is off.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;

final class PedSource$5 extends PedGroupAssemble_xjal
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 48001476233899054L;

	private PedSource source;

	PedSource$5(PedSource source, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.source = source;
	}

	@Override
	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   @Override
   public final boolean isInSameGroup(PedGroup _group, com.miremex.engine.Agent _ped1, com.miremex.engine.Agent _ped2) {
		return source.isInSameGroupSourced(this, _group, _ped1, _ped2);
   }

   /**
    * _numberOfMembers reaches the owner's isGroupCreatedSourced unchanged, alongside the leader.
    */
   @Override
   public final boolean isGroupCreated(PedGroup _group, com.miremex.engine.Agent _leader, int _numberOfMembers) {
		return source.isGroupCreatedSourced(this, _group, _leader, _numberOfMembers);
   }

   @Override
   public final void onBeginGrouping(PedGroup _group, com.miremex.engine.Agent _ped) {
      source.onGroupSourcedCreate(this, _group, _ped);
   }
   @Override
   public final void onEndGrouping(PedGroup _group, com.miremex.engine.Agent _ped) {
      source.onGroupSourcedReady(this, _group, _ped);
   }
}
