/*
 * A MoveTo block whose target pose the owning RackStore works out for each agent. The three
 * coordinates and the horizontal and vertical rotations each come from a matching
 * rack_robot_to_home_ method, which is passed this block and the agent. Entry is reported to
 * rack_robot_to_home_onEnter. Nothing is cached here, so every query goes to the store again.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackStore$10 extends MoveTo {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098639169753714L;
    private RackStore store;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType obj) {
        // Returns false for any LoggingType, so this block asks for no database logging.
        return false;
    }

    @Override
    public final double destinationX(Agent agent) {
        return this.store.rack_robot_to_home_destinationX(this, agent);
    }

    @Override
    public final double destinationY(Agent agent) {
        return this.store.rack_robot_to_home_destinationY(this, agent);
    }

    @Override
    public final double destinationZ(Agent agent) {
        return this.store.rack_robot_to_home_destinationZ(this, agent);
    }

    @Override
    public final double destinationRotation(Agent agent) {
        return this.store.rack_robot_to_home_destinationRotation(this, agent);
    }

    @Override
    public final double destinationVerticalRotation(Agent agent) {
        return this.store.rack_robot_to_home_destinationVerticalRotation(this, agent);
    }

    @Override
    public final void onEnter(Agent agent) {
        this.store.rack_robot_to_home_onEnter(this, agent);
    }

    RackStore$10(RackStore store, Engine engine, Agent agent, AgentList agents) {
        this.store = store;
        super(engine, agent, null);
    }
}
