/*
 * A PedWait block whose wait point is supplied per pedestrian by the owning PedServices_xjal.
 * locationX comes from PedServices_xjal.access$3900 and locationY from
 * PedServices_xjal.access$4000, and each is given the owner, this block and the agent.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.database.LoggingType;

final class PedServices_xjal$15
extends PedWait {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837947239131908L;
    /**
     * The owner read by both coordinate callbacks.
     */
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        // False for every LoggingType.
        return false;
    }

    @Override
    public final double locationX(Agent ped) {
        return PedServices_xjal.access$3900(this.services, this, ped);
    }

    @Override
    public final double locationY(Agent ped) {
        return PedServices_xjal.access$4000(this.services, this, ped);
    }

    /**
     * Declares METER as the length unit for the target reach tolerance code of this block.
     */
    @MireMexInternalCodegenAPI
    @Override
    public final LengthUnits getUnitsForCodeOf_targetReachTolerance() {
        return METER;
    }

    PedServices_xjal$15(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent) {
        super(agentEngine, agentOwner, null);
        this.services = pedServices_xjal;
    }

}
