/*
 * Acts as the enter block that a Source uses internally to inject entities. Each query about
 * location, speed or population, and each arrival, removal or at-enter callback, is forwarded to
 * the owning Source with this block as the first argument. In this way the Source does the actual
 * work while this block keeps the Enter contract. Database logging is always off, and speed
 * expressions are read in metres per second.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

final class SourceEnter extends Enter {

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6160321973253732052L;
	private Source source;
	/**
	 * The population argument is ignored: the superclass receives null, and populations come from
	 * source.population instead.
	 */
	SourceEnter(Source source, Engine engine, Agent owner, AgentList population) {
		super(engine,  owner, null);
		this.source = source;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType type) {
		return false;
	}	 

	@Override
	public final double locationX(Agent entity) {
		// Passing `this` lets the Source tell which of its enter blocks is asking; the other
		// location getters below follow the same pattern.
		return source.locationX(this, entity);
	}

	@Override
	public final double locationY(Agent entity) {
		return source.locationY(this, entity);
	}

	@Override
	public final double locationZ(Agent entity) {
		return source.locationZ(this, entity);
	}
		
	@Override
	public final double locationLatitude(Agent entity) {		
		return source.locationLatitude(this,entity);
	}	

	@Override
	public final double locationLongitude(Agent entity) {		
		return source.locationLongitude(this,entity);	
	}	
	
	@Override
	public final String locationGeoPlaceName(Agent entity) {		
		return source.locationGeoPlaceName(this,entity);	
	}	
	
	@Override
	public final INetwork locationNetwork(Agent entity) {		
		return source.locationNetwork(this,entity);	
	}	
	
	@Override
	public final INode locationNode(Agent entity) {		
		return source.locationNode(this,entity);	
	}
		
	@Override
	public final Attractor locationAttractor(Agent entity) {
		return source.locationAttractor(this,entity);	
	}

		
	@Override
	public final double speed(Agent entity) {
		return source.speed(this, entity);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public final SpeedUnits getUnitsForCodeOf_speed() {
		// Fixes metres per second as the unit for the value that speed() returns.
		return SpeedUnits.MPS;
	}
	
	@Override
	public final AgentList population(Agent entity) {
		return source.population(this, entity);
	}	

	@Override
	public final void onEnter(final Agent agent) {
		// Arrival callbacks go to the Source together with this block, like onRemove and onAtEnter
		// below.
		source.onEnter(this, agent);
	}
		
	@Override
	public final void onRemove(final Agent agent) {
		source.onRemove(this, agent);
	}
	@Override
    public final void onAtEnter(final Agent entity) {
		source.onAtEnter(this, entity);
	}
	
	
}
