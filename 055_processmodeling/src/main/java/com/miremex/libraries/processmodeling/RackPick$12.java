/*
 * A Seize block whose resource sets, priority, preemption rules, resource-choice filter and task
 * callbacks all come from static RackPick methods. Each override passes the owner and this block
 * first, then the agent and, where the hook has them, the task agent or candidate ResourcePool,
 * and returns RackPick's answer unchanged.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;

final class RackPick$12 extends Seize {
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151730302250112754L;
	/**
	 * The enclosing RackPick.
	 */
	private RackPick owner;
	
	RackPick$12(RackPick owner, Engine engine, final com.miremex.engine.Agent root, AgentList ownerList) {
		super(engine, root, null);
		this.owner = owner;
	}
	
	
	/**
	 * Returns the two-level ResourcePool array exactly as RackPick builds it; this class does not
	 * inspect or alter it.
	 */
	@Override
	public final ResourcePool[][] resourceSets(Agent agent) {
		return RackPick.access$1100(owner, this, agent);
	}

	@Override
	public final double priority(Agent agent) {
		return RackPick.access$1200(owner, this, agent);
	}

	@Override
	public final boolean taskMayPreemptOtherTasks(Agent agent) {
		return RackPick.access$1300(owner, this, agent);
	}

	@Override
	public final TaskPreemptionPolicy taskPreemptionPolicy(Agent agent) {
		return RackPick.access$1400(owner, this, agent);
	}

	@Override
	public final Enter terminatedTasksEnter(Agent agent, Agent task) {
		return RackPick.access$1500(owner, this, agent, task);
	}

	/**
	 * Takes the agent, its task and one candidate ResourcePool and returns exactly what
	 * RackPick.access$1600 returns for them.
	 */
	@Override
	public final boolean resourceChoiceCondition(Agent agent, Agent task, ResourcePool resourcePool) {
		return RackPick.access$1600(owner, this, agent, task, resourcePool);
	}

	@Override
	public final Release canceledUnitsRelease(Agent agent, Agent task) {
		return RackPick.access$1700(owner, this, agent, task);
	}

	@Override
	public final void onExit(Agent agent) {
		RackPick.access$1800(owner, this, agent);
	}

	@Override
	public final void onTaskTerminated(Agent agent, Agent agent2) {
		RackPick.access$1900(owner, this, agent, agent2);
	}

	@Override
	public final void onTaskSuspended(Agent agent, Agent agent2) {
		RackPick.access$2000(owner, this, agent, agent2);
	}

	@Override
	public final void onTaskResumed(Agent agent, Agent agent2) {
		RackPick.access$2100(owner, this, agent, agent2);
	}
}
