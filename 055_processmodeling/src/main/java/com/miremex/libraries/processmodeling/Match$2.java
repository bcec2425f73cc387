/*
 * A Queue tied to a Match owner. Each customizable callback goes to the owner: priority,
 * comparison, timeout, on-enter, exit by timeout and exit by preemption. They call
 * Match.access$600 through access$1100 in that order, passing the owner, this queue and the agent
 * or agents. Queue behaviour is therefore defined entirely by the owning Match. Database logging
 * is always off.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

final class Match$2 extends Queue {
   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = -6151211646477065393L;
   /**
    * The owning Match, set by the constructor; every delegating override reads it, so it must be
    * non-null before the queue is used.
    */
   private Match owner;

   Match$2(Match owner, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, (AgentList)null);
      this.owner = owner;
   }

   @Override
   @MireMexInternalCodegenAPI
   public final boolean isLoggingToDB(LoggingType type) {
      return false;
   }

   @Override
   public final double priority(Agent agent) {
      return Match.access$600(this.owner, this, agent);
   }

   @Override
   public final boolean comparison(Agent agent, Agent agent1) {
      return Match.access$700(this.owner, this, agent, agent1);
   }

   @Override
   public final double timeout(Agent agent) {
      return Match.access$800(this.owner, this, agent);
   }

   @Override
   @MireMexInternalCodegenAPI
   public final TimeUnits getUnitsForCodeOf_timeout() {
      return TimeUnits.SECOND;
   }

   @Override
   public final void onEnter(Agent agent) {
      Match.access$900(this.owner, this, agent);
   }

   @Override
   public final void onExitTimeout(Agent agent) {
      Match.access$1000(this.owner, this, agent);
   }

   @Override
   public final void onExitPreempted(Agent agent) {
      Match.access$1100(this.owner, this, agent);
   }
}
