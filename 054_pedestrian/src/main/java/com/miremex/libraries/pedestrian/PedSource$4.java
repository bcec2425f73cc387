/*
 * Entry block for a PedSource: every agent entering here is reported to the owner's onEnterSourced
 * along with this block, and database logging is off.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.libraries.processmodeling.Enter;

final class PedSource$4 extends Enter
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 48001476238096763L;

	private PedSource source;

	/**
	 * Stores the owner that onEnter uses.
	 */
	PedSource$4(PedSource source, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.source = source;
	}

	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   public final void onEnter(com.miremex.engine.Agent _agent) {
		source.onEnterSourced(this, _agent);
   }
}
