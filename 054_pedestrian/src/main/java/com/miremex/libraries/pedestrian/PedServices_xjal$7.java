/*
 * A PedWait block that takes its wait area per pedestrian from the owning PedServices_xjal via
 * PedServices_xjal.access$3000, which returns an AreaNode. It reports the start of each wait to
 * PedServices_xjal.access$3100. Both helpers receive the owner, this block and the pedestrian.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.markup.AreaNode;

final class PedServices_xjal$7
extends PedWait {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837952669756933L;
    /**
     * The owner read by locationArea and onBeginWait.
     */
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        return false;
    }

    @Override
    public final AreaNode locationArea(Agent ped) {
        return PedServices_xjal.access$3000(this.services, this, ped);
    }

    /**
     * The target reach tolerance code of this block is read in METER.
     */
    @MireMexInternalCodegenAPI
    @Override
    public final LengthUnits getUnitsForCodeOf_targetReachTolerance() {
        return METER;
    }

    @Override
    public final void onBeginWait(Agent ped) {
        PedServices_xjal.access$3100(this.services, this, ped);
    }

    PedServices_xjal$7(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent) {
        super(agentEngine, agentOwner, null);
        this.services = pedServices_xjal;
    }

}
