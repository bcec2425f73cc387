/*
 * A second arrival source for the same PedSource, wired to its group-source methods: interarrival
 * time, rate, new entity and population each come from an evGroupSource method, and agents leaving
 * it are reported through onSourceExit. Units are per second for rates and seconds for intervals;
 * database logging is off.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.libraries.processmodeling.Source;

final class PedSource$3 extends Source
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 48001476032248954L;

	private PedSource source;

	PedSource$3(PedSource source, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.source = source;
	}

	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

	@MireMexInternalCodegenAPI public final com.miremex.engine.RateUnits getUnitsForCodeOf_rate() {
		return com.miremex.engine.RateUnits.PER_SECOND;
	}

   public final double interarrivalTime() {
      return source.evGroupSourceInterarrivalTime(this);
   }

	@MireMexInternalCodegenAPI public final com.miremex.engine.TimeUnits getUnitsForCodeOf_interarrivalTime() {
		return com.miremex.engine.TimeUnits.SECOND;
	}

   public final double rateExpression(double _time) {
      return source.evGroupSourceRateExpression(this, _time);
   }

	@MireMexInternalCodegenAPI public final com.miremex.engine.RateUnits getUnitsForCodeOf_rateExpression() {
		return com.miremex.engine.RateUnits.PER_SECOND;
	}

   /**
    * Each entity this source emits is created by the owner, not by this class.
    */
   public final Agent newEntity() {
		return source.evGroupSourceNewEntity(this);
   }
   public final AgentList population(com.miremex.engine.Agent _agent) {
      return source.evGroupSourcePopulation(this, _agent);
   }

   /**
    * Called for each agent at this source's exit, handing this block and the agent to
    * onSourceExit.
    */
   public final void onAtExit(com.miremex.engine.Agent _agent) {
		source.onSourceExit(this, _agent);
   }

}
