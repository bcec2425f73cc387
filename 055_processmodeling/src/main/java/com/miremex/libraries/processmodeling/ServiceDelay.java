/*
 * Acts as the delay stage inside a Service: an engine Delay whose delay time and enter, at-exit
 * and remove callbacks are handed to static Service methods together with the owning Service and
 * this block. Database logging is turned off, and the delay time's units are fixed to seconds.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

/**
 * Custom delay block of Service element
 */
final class ServiceDelay extends Delay
{
	// Owner
	private Service owner;


	// Constructor
	ServiceDelay(Service s, Engine engine, Agent owner, AgentList parent)
	{
		super(engine, owner, null);
		// The Service goes into this field, while the Agent parameter of the same name goes to the
		// superclass. Because the field is set only after super returns, the forwarded calls need
		// construction to have finished.
		this.owner = s;
	}


	// Overridden property functions
    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(final LoggingType name) {
        return false; // the inner delay block never logs to the database
    }

	@Override public final double delayTime(Agent traffic)
	{
		return Service.delayTime(owner, this, traffic);
	}

    @MireMexInternalCodegenAPI
    @Override
    public final TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
    }

	// Overridden trigger functions
	@Override public final void onEnter(Agent traffic, double timeLeft)
	{
		Service.onEnter(owner, this, traffic, timeLeft);
	}

	@Override public final void onAtExit(Agent traffic)
	{
		Service.onAtExit(owner, this, traffic);
	}

	@Override public final void onRemove(Agent traffic)
	{
		Service.onRemove(owner, this, traffic);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6160183453564766432L;
}
