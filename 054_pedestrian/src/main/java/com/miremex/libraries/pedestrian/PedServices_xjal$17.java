/*
 * A SelectOutput block that delegates its condition on each pedestrian to the owning
 * PedServices_xjal through PedServices_xjal.access$4200. It passes along the owner, this block and
 * the agent.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.SelectOutput;

final class PedServices_xjal$17
extends SelectOutput {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837947233696529L;
    /**
     * The owner, consulted on every condition call and assigned once at construction.
     */
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        // Returns false, whichever LoggingType is given.
        return false;
    }

    @Override
    public final boolean condition(Agent ped) {
        return PedServices_xjal.access$4200(this.services, this, ped);
    }

    PedServices_xjal$17(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent) {
        super(agentEngine, agentOwner, null);
        this.services = pedServices_xjal;
    }

}
