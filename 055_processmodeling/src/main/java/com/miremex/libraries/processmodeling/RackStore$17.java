/*
 * A MoveTo block that asks the owning RackStore for its destination point each time it is needed.
 * marker_oz_destinationX, Y and Z each take this block and the agent and return one coordinate.
 * Only the position is overridden here, so the other MoveTo settings keep the superclass
 * behaviour.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackStore$17 extends MoveTo {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098638888408690L;
    private RackStore store;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType obj) {
        return false;
    }

    @Override
    public final double destinationX(Agent agent) {
        return this.store.marker_oz_destinationX(this, agent);
    }

    @Override
    public final double destinationY(Agent agent) {
        return this.store.marker_oz_destinationY(this, agent);
    }

    @Override
    public final double destinationZ(Agent agent) {
        return this.store.marker_oz_destinationZ(this, agent);
    }

    RackStore$17(RackStore store, Engine engine, Agent agent, AgentList agents) {
        // The store is assigned before the superclass constructor runs.
        this.store = store;
        super(engine, agent, null);
    }
}
