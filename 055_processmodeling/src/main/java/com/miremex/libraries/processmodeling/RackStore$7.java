/*
 * A ResourceTaskEnd block whose end-of-task handling goes to the owning RackStore.
 * rack_lift_end_moveToHomeLocation decides for each agent whether to go home, and
 * rack_lift_end_onExit receives the exit event with both agents. It reports itself as its own
 * flowchart block.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

final class RackStore$7 extends ResourceTaskEnd<Agent> {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098638888489586L;
    private RackStore store;

    @MireMexInternalAPI
    public final FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
    }

    @Override
    @MireMexInternalAPI
    public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
        return this;
    }

    @Override
    public final boolean moveToHomeLocation(Agent agent) {
        return this.store.rack_lift_end_moveToHomeLocation(this, agent);
    }

    @Override
    public final void onExit(Agent agent, Agent agent2) {
        this.store.rack_lift_end_onExit(this, agent, agent2);
    }

    RackStore$7(RackStore store, Engine engine, Agent agent, AgentList agents) {
        this.store = store;
        super(engine, agent, null);
    }
}
