/*
 * Queue block tied to one Assembler: entry of each agent is passed back to that assembler, and
 * database logging is off for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class Assembler$8 extends Queue {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2353697882074181248L;

    private Assembler assembler;

    Assembler$8(Assembler assembler, Engine engine, Agent owner, AgentList list) {
        super(engine, owner, null);
        this.assembler = assembler;
    }

    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType type) {
        return false;
    }

    public final void onEnter(Agent agent) {
        // Calls Assembler.access$400 with the owning assembler, this queue and the entering agent,
        // so arrivals here run the assembler's code.
        Assembler.access$400(assembler, this, agent);
    }
}
