/*
 * A PlainTransfer block whose only added behaviour is an entry hook: each arriving agent is handed
 * to rack_marker_oz_onEnter of the owning RackStore, and no database logging is reported.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackStore$16 extends PlainTransfer {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098639169438578L;
    private RackStore store;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType obj) {
        return false;
    }

    @Override
    public final void onEnter(Agent agent) {
        this.store.rack_marker_oz_onEnter(this, agent);
    }

    RackStore$16(RackStore store, Engine engine, Agent agent, AgentList agents) {
        // The store is set before the superclass constructor runs.
        this.store = store;
        super(engine, agent, null);
    }
}
