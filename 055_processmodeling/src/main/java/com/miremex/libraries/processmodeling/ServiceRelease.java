/*
 * Acts as the release stage inside a Service: a Release whose go-home decision, wrap-up task
 * settings and exit callback are each answered by a static Service method. That method receives
 * the owning Service, this block and the traffic and resource agents, so release behaviour is
 * decided in Service rather than here.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;

/**
 * Custom release block of Service element
 */
final class ServiceRelease extends Release
{
	// Owner
	private Service owner;


	// Constructor
	ServiceRelease(Service s, Engine engine, Agent owner, AgentList parent)
	{
		super(engine, owner, null);
		// Holds the Service that every override passes first. The Agent parameter of the same name
		// is what reaches the superclass, and this field is only set once super has returned.
		this.owner = s;
	}


	// Overridden property functions
	@Override public final boolean movingGoHome(Agent traffic, Agent resource)
	{
		return Service.movingGoHome(owner, this, traffic, resource);
	}

	@Override public final WrapUpPolicy wrapUpTaskPolicyType(Agent traffic, Agent resource)
	{
		return Service.wrapUpTaskPolicyType(owner, this, traffic, resource);
	}

	@Override public final double wrapUpTaskPriority(Agent traffic, Agent resource)
	{
		return Service.wrapUpTaskPriority(owner, this, traffic, resource);
	}

	@Override public final ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(Agent traffic, Agent resource)
	{
		return Service.wrapUpTaskPreemptionPolicy(owner, this, traffic, resource);
	}

	@Override public final ResourceUsageState wrapUpUsageState(Agent traffic, Agent resource)
	{
		return Service.wrapUpUsageState(owner, this, traffic, resource);
	}

	// Overridden trigger functions
	@Override public final void onExit(Agent traffic)
	{
		Service.onExit(owner, this, traffic);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6160183453564766415L;
}
