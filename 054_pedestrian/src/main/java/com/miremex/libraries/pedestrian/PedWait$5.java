/*
 * Second restricted-area end in a PedWait, bound to the release variants: its start comes from
 * evRestrictedAreaStartRelease and entries go to onRestrictedAreaEndReleaseEnter.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;

final class PedWait$5 extends RestrictedAreaEnd
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 2452961745366477342L;

	private PedWait wait;

	PedWait$5(PedWait wait, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.wait = wait;
	}

	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   /**
    * Apart from serialVersionUID, this class differs from the other restricted-area end only in
    * the owner methods it calls.
    */
   public final RestrictedAreaStart restrictedAreaStart() {
      return wait.evRestrictedAreaStartRelease(this);
   }
   public final void onEnter(com.miremex.engine.Agent _agent) {
      wait.onRestrictedAreaEndReleaseEnter(this, _agent);
   }
}
