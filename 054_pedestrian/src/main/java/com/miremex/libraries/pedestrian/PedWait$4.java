/*
 * Start of a restricted area for a PedWait; each entering agent is reported to
 * onRestrictedAreaStartEnter with this block, and database logging is off.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;

final class PedWait$4 extends RestrictedAreaStart
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 2452961745365696074L;

	private PedWait wait;

	/**
	 * Keeps the owning PedWait that onEnter forwards to.
	 */
	PedWait$4(PedWait wait, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.wait = wait;
	}

	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   public final void onEnter(com.miremex.engine.Agent _agent) {
      wait.onRestrictedAreaStartEnter(this, _agent);
   }
}
