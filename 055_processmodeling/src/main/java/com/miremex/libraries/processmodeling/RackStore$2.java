/*
 * A MoveTo block set up by the owning RackStore through lift_4d_afterDecidingUser_ methods. For
 * each agent the store supplies the destination coordinates, the MovementType and the trip time,
 * each asked with this block and the agent.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

final class RackStore$2 extends MoveTo {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098638888404786L;
    private RackStore store;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType obj) {
        return false;
    }

    @Override
    public final double destinationX(Agent agent) {
        return this.store.lift_4d_afterDecidingUser_destinationX(this, agent);
    }

    @Override
    public final double destinationY(Agent agent) {
        return this.store.lift_4d_afterDecidingUser_destinationY(this, agent);
    }

    @Override
    public final double destinationZ(Agent agent) {
        return this.store.lift_4d_afterDecidingUser_destinationZ(this, agent);
    }

    @Override
    public final MoveTo.MovementType movementType(Agent agent) {
        // The store picks the MovementType for each agent, so the same block can move different
        // agents in different ways.
        return this.store.lift_4d_afterDecidingUser_movementType(this, agent);
    }

    @Override
    public final double tripTime(Agent agent) {
        return this.store.lift_4d_afterDecidingUser_tripTime(this, agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public final TimeUnits getUnitsForCodeOf_tripTime() {
        return TimeUnits.SECOND;
    }

    RackStore$2(RackStore store, Engine engine, Agent agent, AgentList agents) {
        this.store = store;
        super(engine, agent, null);
    }
}
