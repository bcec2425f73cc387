/*
 * Hold block tied to one Assembler: each agent's entry is routed back to that assembler, and
 * database logging is off for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class Assembler$5 extends Hold {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2353697882074181264L;

    private Assembler assembler;

    Assembler$5(Assembler assembler, Engine engine, Agent owner, AgentList list) {
        super(engine, owner, null);
        this.assembler = assembler;
    }

    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType type) {
        return false;
    }

    public final void onEnter(Agent agent) {
        // Calls Assembler.access$100 with the owning assembler, this hold and the arriving agent,
        // so the assembler runs its code on each entry.
        Assembler.access$100(assembler, this, agent);
    }
}
