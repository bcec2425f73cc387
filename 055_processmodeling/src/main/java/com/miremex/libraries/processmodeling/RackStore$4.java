/*
 * A SelectOutput block whose only routing rule is rack_lift_select_condition of the owning
 * RackStore, which is asked with this block and the entering agent. Database logging is reported
 * as off for every LoggingType.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class RackStore$4 extends SelectOutput {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098638888489845L;
    private RackStore store;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType obj) {
        return false;
    }

    @Override
    public final boolean condition(Agent agent) {
        return this.store.rack_lift_select_condition(this, agent);
    }

    RackStore$4(RackStore store, Engine engine, Agent agent, AgentList agents) {
        // The owning RackStore is stored before the superclass constructor runs.
        this.store = store;
        super(engine, agent, null);
    }
}
