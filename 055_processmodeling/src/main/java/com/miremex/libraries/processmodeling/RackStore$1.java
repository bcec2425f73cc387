/*
 * A SelectOutput block whose routing test and entry hook both belong to the owning RackStore:
 * condition sends each agent to lift_4d_decideUser, and onEnter hands the same agent to
 * lift_4d_afterDecidingUser.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackStore$1 extends SelectOutput {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098639169701430L;
    private RackStore store;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType obj) {
        return false;
    }

    @Override
    public final boolean condition(Agent agent) {
        return this.store.lift_4d_decideUser(this, agent);
    }

    @Override
    public final void onEnter(Agent agent) {
        this.store.lift_4d_afterDecidingUser(this, agent);
    }

    RackStore$1(RackStore store, Engine engine, Agent agent, AgentList agents) {
        // The store is assigned before the superclass constructor runs, so any delegating override
        // is able to reach it.
        this.store = store;
        super(engine, agent, null);
    }
}
