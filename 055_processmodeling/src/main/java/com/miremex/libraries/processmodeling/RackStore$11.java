/*
 * A Seize block with no seizing rules of its own. Each question the block answers about an agent
 * is settled by the rack_lift_seize_ method of the owning RackStore with the same name. These
 * questions are which pool sets may serve the agent, whether units are sent and attached, the
 * request priority, preemption, where terminated tasks go and which Release takes canceled units.
 * The exit event and the task terminated, suspended and resumed events are forwarded in the same
 * way. The store field, set at construction, is the block's only state.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;

final class RackStore$11 extends Seize {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098639107822438L;
    private RackStore store;

    @Override
    public final ResourcePool[][] resourceSets(Agent agent) {
        return this.store.rack_lift_seize_resourceSets(this, agent);
    }

    @Override
    public final boolean sendResources(Agent agent, Agent agent2) {
        return this.store.rack_lift_seize_sendResources(this, agent, agent2);
    }

    @Override
    public final boolean attachResources(Agent agent, Agent agent2) {
        return this.store.rack_lift_seize_attachResources(this, agent, agent2);
    }

    @Override
    public final double priority(Agent agent) {
        return this.store.rack_lift_seize_priority(this, agent);
    }

    @Override
    public final boolean taskMayPreemptOtherTasks(Agent agent) {
        return this.store.rack_lift_seize_taskMayPreemptOtherTasks(this, agent);
    }

    @Override
    public final TaskPreemptionPolicy taskPreemptionPolicy(Agent agent) {
        return this.store.rack_lift_seize_taskPreemptionPolicy(this, agent);
    }

    /**
     * The Enter block that takes agents whose tasks were terminated is chosen wholly by the store.
     */
    @Override
    public final Enter terminatedTasksEnter(Agent agent, Agent agent2) {
        return this.store.rack_lift_seize_terminatedTasksEnter(this, agent, agent2);
    }

    /**
     * Passes both agents and the ResourcePool under consideration unchanged, so the store can
     * accept or reject each candidate one at a time.
     */
    @Override
    public final boolean resourceChoiceCondition(Agent agent, Agent agent2, ResourcePool resourcePool) {
        return this.store.rack_lift_seize_resourceChoiceCondition(this, agent, agent2, resourcePool);
    }

    /**
     * The store also names the Release block that handles canceled units.
     */
    @Override
    public final Release canceledUnitsRelease(Agent agent, Agent agent2) {
        return this.store.rack_lift_seize_canceledUnitsRelease(this, agent, agent2);
    }

    @Override
    public final void onExit(Agent agent) {
        this.store.rack_lift_seize_onExit(this, agent);
    }

    @Override
    public final void onTaskTerminated(Agent agent, Agent agent2) {
        this.store.rack_lift_seize_onTaskTerminated(this, agent, agent2);
    }

    @Override
    public final void onTaskSuspended(Agent agent, Agent agent2) {
        this.store.rack_lift_seize_onTaskSuspended(this, agent, agent2);
    }

    @Override
    public final void onTaskResumed(Agent agent, Agent agent2) {
        this.store.rack_lift_seize_onTaskResumed(this, agent, agent2);
    }

    RackStore$11(RackStore store, Engine engine, Agent agent, AgentList agents) {
        this.store = store;
        super(engine, agent, null);
    }
}
