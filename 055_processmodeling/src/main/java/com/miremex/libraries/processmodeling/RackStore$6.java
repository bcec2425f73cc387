/*
 * A SelectOutput block that routes each agent by agv_charging_select_canDeparture of the owning
 * RackStore and presents itself as its own flowchart block.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

final class RackStore$6 extends SelectOutput {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098638888485729L;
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
    public final boolean condition(Agent agent) {
        return this.store.agv_charging_select_canDeparture(this, agent);
    }

    RackStore$6(RackStore store, Engine engine, Agent agent, AgentList agents) {
        this.store = store;
        super(engine, agent, null);
    }
}
