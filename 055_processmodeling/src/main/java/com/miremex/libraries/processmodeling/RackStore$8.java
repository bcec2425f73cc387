/*
 * A MoveTo block whose destination comes from the owning RackStore:
 * agv_charging_moveTo_destinationX, Y and Z each return one coordinate for the agent being moved.
 * In both overloads the block presents itself as its own flowchart representative. Only the
 * position is overridden, so the other MoveTo settings follow the superclass.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;

final class RackStore$8 extends MoveTo {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098638888489521L;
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
    public final double destinationX(Agent agent) {
        return this.store.agv_charging_moveTo_destinationX(this, agent);
    }

    @Override
    public final double destinationY(Agent agent) {
        return this.store.agv_charging_moveTo_destinationY(this, agent);
    }

    @Override
    public final double destinationZ(Agent agent) {
        return this.store.agv_charging_moveTo_destinationZ(this, agent);
    }

    RackStore$8(RackStore store, Engine engine, Agent agent, AgentList agents) {
        // The store is assigned before the superclass constructor runs, so the delegating
        // overrides have it whenever they are called.
        this.store = store;
        super(engine, agent, null);
    }
}
