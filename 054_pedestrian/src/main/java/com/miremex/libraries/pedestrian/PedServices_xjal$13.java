/*
 * A Hold block whose condition for each pedestrian comes from the owning PedServices_xjal via
 * PedServices_xjal.access$3700. That helper is called with the owner, this block and the agent,
 * and its result is returned as given.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.Hold;

final class PedServices_xjal$13
extends Hold {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837952876280405L;
    /**
     * The owner used by condition; it is assigned once when the block is constructed.
     */
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        // Returns false for every LoggingType.
        return false;
    }

    @Override
    public final boolean condition(Agent ped) {
        return PedServices_xjal.access$3700(this.services, this, ped);
    }

    PedServices_xjal$13(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent) {
        super(agentEngine, agentOwner, null);
        this.services = pedServices_xjal;
    }

}
