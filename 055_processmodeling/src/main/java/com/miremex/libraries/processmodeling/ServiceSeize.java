/*
 * Acts as the seize stage inside a Service: a Seize block in which every override except the
 * timeout units hands its work to a static Service method, along with the owning Service and this
 * block. The property methods answer the engine's questions about which pools to use and how many
 * units to take. They also cover where seized resources are sent, priority, preemption, the
 * timeout and what happens to terminated or canceled units. The trigger methods report entry,
 * exits by timeout or preemption, each seized unit, removal, and task termination, suspension and
 * resumption. Passing this tells Service which of its inner blocks is calling.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;

/**
 * Custom seize block of Service element
 */
final class ServiceSeize extends Seize
{
	// Owner
	private Service owner;


	// Constructor
	ServiceSeize(Service s, Engine engine, Agent owner, AgentList parent)
	{
		super(engine, owner, null);
		// The field is assigned after super returns, so the answers that come from Service are
		// only available once construction completes. The Agent parameter named owner is the one
		// the superclass receives.
		this.owner = s;
	}


	// Overridden properties functions
	@Override public final ResourcePool[][] resourceSets(Agent traffic)
	{
		return Service.resourceSets(owner, this, traffic);
	}

	@Override public final ResourcePool resourcePool(Agent traffic)
	{
		return Service.resourcePool(owner, this, traffic);
	}

	@Override public final int resourceQuantity(Agent traffic)
	{
		return Service.resourceQuantity(owner, this, traffic);
	}

	@Override public final boolean sendResources(Agent traffic, Agent resource)
	{
		return Service.sendResources(owner, this, traffic, resource);
	}

	@Override public final INode destinationNode(Agent traffic, Agent resource)
	{
		return Service.destinationNode(owner, this, traffic, resource);
	}

	@Override public final Attractor destinationAttractor(Agent traffic, Agent resource)
	{
		return Service.destinationAttractor(owner, this, traffic, resource);
	}

	@Override public final double priority(Agent traffic)
	{
		return Service.priority(owner, this, traffic);
	}

	@Override public final boolean taskMayPreemptOtherTasks(Agent traffic)
	{
		return Service.taskMayPreemptOtherTasks(owner, this, traffic);
	}

	@Override public final TaskPreemptionPolicy taskPreemptionPolicy(Agent traffic)
	{
		return Service.taskPreemptionPolicy(owner, this, traffic);
	}

	@Override public final Enter terminatedTasksEnter(Agent traffic, Agent resource)
	{
		return Service.terminatedTasksEnter(owner, this, traffic, resource);
	}

	/**
	 * Receives the candidate resource and its pool, so Service can accept or reject each unit on
	 * its own.
	 */
	@Override public final boolean resourceChoiceCondition(Agent traffic, Agent resource, ResourcePool pool)
	{
		return Service.resourceChoiceCondition(owner, this, traffic, resource, pool);
	}

	@Override public final double timeout(Agent traffic)
	{
		return Service.timeout(owner, this, traffic);
	}

    @MireMexInternalCodegenAPI
    @Override
    public final TimeUnits getUnitsForCodeOf_timeout() {
        // Declares seconds as the units of the value returned by timeout.
        return SECOND;
    }

	@Override public final Release canceledUnitsRelease(Agent traffic, Agent resource)
	{
		return Service.canceledUnitsRelease(owner, this, traffic, resource);
	}

	// Overridden trigger functions
	@Override public final void onEnter(Agent traffic)
	{
		Service.onEnter(owner, this, traffic);
	}

	@Override public final void onExitTimeout(Agent traffic)
	{
		Service.onExitTimeout(owner, this, traffic);
	}

	@Override public final void onExitPreempted(Agent traffic)
	{
		Service.onExitPreempted(owner, this, traffic);
	}

	@Override public final void onSeizeUnit(Agent traffic, Agent resource)
	{
		Service.onSeizeUnit(owner, this, traffic, resource);
	}

	@Override public final void onRemove(Agent traffic)
	{
		Service.onRemove(owner, this, traffic);
	}

	@Override public final void onTaskTerminated(Agent traffic, Agent resource)
	{
		Service.onTaskTerminated(owner, this, traffic, resource);
	}

	@Override public final void onTaskSuspended(Agent traffic, Agent resource)
	{
		Service.onTaskSuspended(owner, this, traffic, resource);
	}

	@Override public final void onTaskResumed(Agent traffic, Agent resource)
	{
		Service.onTaskResumed(owner, this, traffic, resource);
	}

	/**
	 * A fixed serialization id keeps previously serialized blocks loadable as long as the class
	 * stays compatible.
	 */
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6160183453564770524L;
}
