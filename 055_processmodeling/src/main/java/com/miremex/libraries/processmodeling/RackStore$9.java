/*
 * A Release block whose handling of freed resource units is set wholly by the owning RackStore.
 * The store decides whether moving units go home, along with the wrap-up task's policy type,
 * priority and preemption policy. The unit-released and wrap-up-terminated events each go to a
 * rack_lift_release_ method of the same name. Both agents supplied to each hook are passed on in
 * the order they were received.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;

final class RackStore$9 extends Release {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098616625300001L;
    private RackStore store;

    @Override
    public final boolean movingGoHome(Agent agent, Agent agent2) {
        return this.store.rack_lift_release_movingGoHome(this, agent, agent2);
    }

    @Override
    public final WrapUpPolicy wrapUpTaskPolicyType(Agent agent, Agent agent2) {
        return this.store.rack_lift_release_wrapUpTaskPolicyType(this, agent, agent2);
    }

    @Override
    public final double wrapUpTaskPriority(Agent agent, Agent agent2) {
        return this.store.rack_lift_release_wrapUpTaskPriority(this, agent, agent2);
    }

    @Override
    public final ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(Agent agent, Agent agent2) {
        return this.store.rack_lift_release_wrapUpTaskPreemptionPolicy(this, agent, agent2);
    }

    @Override
    public final void onReleaseUnit(Agent agent, Agent agent2) {
        this.store.rack_lift_release_onReleaseUnit(this, agent, agent2);
    }

    @Override
    public final void onWrapUpTerminated(Agent agent, Agent agent2) {
        this.store.rack_lift_release_onWrapUpTerminated(this, agent, agent2);
    }

    RackStore$9(RackStore store, Engine engine, Agent agent, AgentList agents) {
        this.store = store;
        super(engine, agent, null);
    }
}
