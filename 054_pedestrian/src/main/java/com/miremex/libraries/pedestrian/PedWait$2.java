/*
 * Movement block for a PedWait that sends each agent to the target returned by evReleaseTarget and
 * reports its entry to onReleaseEnter; database logging is off.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;

final class PedWait$2 extends PedGoTo_xjal
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 2452961745722207770L;

	private PedWait wait;

	PedWait$2(PedWait wait, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.wait = wait;
	}

	@Override
	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   /**
    * The target is chosen per agent by the owner each time this is called.
    */
   @Override
   public final PedTarget target(com.miremex.engine.Agent _agent) {
      return wait.evReleaseTarget(this, _agent);
   }
   @Override
   public final void onEnter(com.miremex.engine.Agent _agent) {
      wait.onReleaseEnter(this, _agent);
   }
}
