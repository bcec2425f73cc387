/*
 * Adapts a generic arrival source for a PedSource: arrival timing, rate, creation of new entities
 * and the population that receives them all come from the owning PedSource's ev methods, with this
 * source passed along. Rates are declared per second, interarrival times in seconds, and database
 * logging is off.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.libraries.processmodeling.Source;

final class PedSource$2 extends Source
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 48001463130831147L;

	private PedSource source;

	PedSource$2(PedSource source, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.source = source;
	}

	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

	@MireMexInternalCodegenAPI public final com.miremex.engine.RateUnits getUnitsForCodeOf_rate() {
		return com.miremex.engine.RateUnits.PER_SECOND;
	}

   /**
    * Read as seconds, per getUnitsForCodeOf_interarrivalTime.
    */
   public final double interarrivalTime() {
      return source.evInterarrivalTime(this);
   }

	@MireMexInternalCodegenAPI public final com.miremex.engine.TimeUnits getUnitsForCodeOf_interarrivalTime() {
		return com.miremex.engine.TimeUnits.SECOND;
	}

   /**
    * _time is passed through untouched, and the result is read as a per-second rate.
    */
   public final double rateExpression(double _time) {
      return source.evRateExpression(this, _time);
   }

	@MireMexInternalCodegenAPI public final com.miremex.engine.RateUnits getUnitsForCodeOf_rateExpression() {
		return com.miremex.engine.RateUnits.PER_SECOND;
	}

   public final Agent newEntity() {
		return source.evNewEntity(this);
   }
   public final AgentList population(com.miremex.engine.Agent _agent) {
      return source.evPopulation(this, _agent);
   }

}
