/*
 * Waiting block for a PedWait: the target each agent waits at, its animation rotation and its
 * entry all go through the owning PedWait, with this block passed along; database logging is off.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;

final class PedWait$1 extends PedWait_xjal
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 2452961745722207834L;

	private PedWait wait;

	PedWait$1(PedWait wait, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.wait = wait;
	}

	@Override
	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   @Override
   public final PedTarget target(com.miremex.engine.Agent _agent) {
      return wait.evTarget(this, _agent);
   }
   /**
    * The rotation value comes from evAnimationRotation per agent; no units getter is declared for
    * it here.
    */
   @Override
   public final double animationRotation(com.miremex.engine.Agent _agent) {
      return wait.evAnimationRotation(this, _agent);
   }
   @Override
   public final void onEnter(com.miremex.engine.Agent _agent) {
      wait.onEnterWait(this, _agent);
   }
}
