/*
 * An Enter block tied to a Match owner. Its on-enter callback forwards the agent and this block to
 * Match.access$1300, so the owner handles each arrival. Database logging is always off.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class Match$4 extends Enter {
   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = -6151211646432222386L;
   /**
    * The owning Match, set by the constructor; onEnter needs it non-null.
    */
   private Match owner;

   Match$4(Match owner, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, (AgentList)null);
      this.owner = owner;
   }

   @Override
   @MireMexInternalCodegenAPI
   public final boolean isLoggingToDB(LoggingType type) {
      return false;
   }

   @Override
   public final void onEnter(Agent agent) {
      Match.access$1300(this.owner, this, agent);
   }
}
