/*
 * End of a restricted area for a PedWait: its matching start block is whatever
 * evRestrictedAreaStart returns, and agents entering it are reported to onRestrictedAreaEndEnter.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;

final class PedWait$3 extends RestrictedAreaEnd
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 2452961745365696014L;

	private PedWait wait;

	PedWait$3(PedWait wait, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.wait = wait;
	}

	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   /**
    * The start is looked up through the owner on every call rather than stored in this class.
    */
   public final RestrictedAreaStart restrictedAreaStart() {
      return wait.evRestrictedAreaStart(this);
   }
   public final void onEnter(com.miremex.engine.Agent _agent) {
      wait.onRestrictedAreaEndEnter(this, _agent);
   }
}
