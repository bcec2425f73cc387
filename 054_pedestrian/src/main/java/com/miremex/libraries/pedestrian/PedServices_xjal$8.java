/*
 * A PedGoTo_xjal block whose PedTarget for each pedestrian is supplied by the owning
 * PedServices_xjal through PedServices_xjal.access$3200. Its entry event goes to
 * PedServices_xjal.access$3300, and each helper receives the owner, this block and the pedestrian.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedServices_xjal$8
extends PedGoTo_xjal {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837952670743060L;
    /**
     * The owner, set in the constructor and used by both overrides.
     */
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        // False for any LoggingType.
        return false;
    }

    @Override
    public final PedTarget target(Agent ped) {
        return PedServices_xjal.access$3200(this.services, this, ped);
    }

    @Override
    public final void onEnter(Agent ped) {
        PedServices_xjal.access$3300(this.services, this, ped);
    }

    PedServices_xjal$8(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent) {
        super(agentEngine, agentOwner, null);
        this.services = pedServices_xjal;
    }

}
