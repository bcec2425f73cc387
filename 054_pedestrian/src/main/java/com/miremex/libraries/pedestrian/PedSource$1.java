/*
 * Configures a pedestrian entry block for a PedSource: each per-pedestrian callback (location,
 * ground, speeds, diameter, exit) forwards to a matching method on the owning source, passing this
 * block and the agent. The units getters fix how the returned numbers are read, and database
 * logging is switched off for every logging type.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.TargetLine;

final class PedSource$1 extends PedEnter
{
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 48001463130843450L;

	private PedSource source;

	/**
	 * Keeps the owning source that every callback below delegates to.
	 */
	PedSource$1(PedSource source, final com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList pop) {
		super(engine, owner, null);
		this.source = source;
	}

	@Override
	@MireMexInternalCodegenAPI public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

   /**
    * The location callbacks return the source's answers unchanged.
    */
   @Override
   public final TargetLine locationLine(com.miremex.engine.Agent _agent) {
      return source.evLocationLine(this, _agent);
   }
   @Override
   public final Ground ground(com.miremex.engine.Agent _agent) {
      return source.evGround(this, _agent);
   }
   @Override
   public final double locationX(com.miremex.engine.Agent _agent) {
      return source.evLocationX(this, _agent);
   }
   @Override
   public final double locationY(com.miremex.engine.Agent _agent) {
      return source.evLocationY(this, _agent);
   }
   @Override
   public final AreaNode locationArea(com.miremex.engine.Agent _agent) {
      return source.evLocationArea(this, _agent);
   }
   /**
    * Values returned here are in metres per second, per getUnitsForCodeOf_comfortableSpeed below.
    */
   @Override
   public final double comfortableSpeed(com.miremex.engine.Agent _agent) {
      return source.evComfortableSpeed(this, _agent);
   }

	@Override
	@MireMexInternalCodegenAPI public final com.miremex.engine.SpeedUnits getUnitsForCodeOf_comfortableSpeed() {
		return com.miremex.engine.SpeedUnits.MPS;
	}

   /**
    * Also read in metres per second.
    */
   @Override
   public final double initialSpeed(com.miremex.engine.Agent _agent) {
      return source.evInitialSpeed(this, _agent);
   }

	@Override
	@MireMexInternalCodegenAPI public final com.miremex.engine.SpeedUnits getUnitsForCodeOf_initialSpeed() {
		return com.miremex.engine.SpeedUnits.MPS;
	}

   /**
    * The returned diameter is read in metres.
    */
   @Override
   public final double diameter(com.miremex.engine.Agent _agent) {
      return source.evDiameter(this, _agent);
   }

	@Override
	@MireMexInternalCodegenAPI public final com.miremex.engine.LengthUnits getUnitsForCodeOf_diameter() {
		return com.miremex.engine.LengthUnits.METER;
	}

   /**
    * Exit notification; any follow-up work lives in the source's handler.
    */
   @Override
   public final void onExit(com.miremex.engine.Agent _agent) {
      source.onPedSourceExit(this, _agent);
   }
}
