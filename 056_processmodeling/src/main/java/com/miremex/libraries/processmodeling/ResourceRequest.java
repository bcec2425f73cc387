package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TaskPreemptionPolicy;

import java.io.Serializable;

/**
 * A request of a Seize block for resource units to serve an entity, with the priority and the
 * preemption rules of the task the units will do.
 */
@MireMexInternalAPI
abstract class ResourceRequest implements ResourceTaskPrioritySettings, Serializable
{
	private static final long serialVersionUID = 1L;

	/** The Seize block that asks */
	final Seize seize;

	/** The block on whose behalf the units are taken */
	final Agent requester;

	/** The entity served */
	final Agent agent;

	final double priority;

	/** Whether the task may take units from tasks of lower priority */
	final boolean allowPreemption;

	/** What happens to the task when a task of higher priority takes one of its units */
	final TaskPreemptionPolicy preemptionPolicy;

	/** The number of units the entity gets */
	double quantity;

	/** The task the units do for the entity, once the request knows its units */
	ResourceEntityServiceTask task;

	ResourceRequest(Seize seize, Agent agent, double priority, boolean allowPreemption, TaskPreemptionPolicy preemptionPolicy)
	{
		this.seize = seize;
		this.requester = seize;
		this.agent = agent;
		this.priority = priority;
		this.allowPreemption = allowPreemption;
		this.preemptionPolicy = preemptionPolicy;
	}

	@Override
	public double priority()
	{
		return priority;
	}

	@Override
	public boolean mayPreempt()
	{
		return allowPreemption;
	}

	/**
	 * The entity gives up the request: it waits for no more units, and the units that were to do
	 * its task later forget it.
	 */
	abstract void cancel();
}
