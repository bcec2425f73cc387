/*
 * A SelectOutputIn block that lets the owning PedServices_xjal pick the exit for each agent.
 * Choice hands the owner, this block and the agent to PedServices_xjal.access$800 and returns its
 * SelectOutputOut unchanged.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

final class PedServices_xjal$12
extends SelectOutputIn {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837951865503488L;
    /**
     * Reference to the owner, set in the constructor and read on every choice call.
     */
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        // False whatever LoggingType is asked.
        return false;
    }

    @Override
    public final SelectOutputOut choice(Agent agentInChoice) {
        return PedServices_xjal.access$800(this.services, this, agentInChoice);
    }

    PedServices_xjal$12(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent) {
        super(agentEngine, agentOwner, null);
        this.services = pedServices_xjal;
    }

}
