/*
 * A PedService_service_xjal whose timing, direction and event callbacks are all supplied by the
 * owning PedServices_xjal. Delay, recovery delay and the straight-direction flag come back from
 * PedServices_xjal.access$1500 to access$1700. The enter, cancel, begin-service and end-service
 * events go to access$1800 through access$2100, each receiving the owner, this service, the
 * pedestrian and the index set at construction.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedServices_xjal$19
extends PedService_service_xjal {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837951868402513L;
    /**
     * A final index that the owner receives with each call, identifying which service raised it.
     */
    private final int index;
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        return false;
    }

    @Override
    public final double delay(Agent ped) {
        return PedServices_xjal.access$1500(this.services, this, ped, this.index);
    }

    @Override
    public final double recoveryDelay(Agent ped) {
        return PedServices_xjal.access$1600(this.services, this, ped, this.index);
    }

    @Override
    public final boolean straightDirection(Agent ped) {
        return PedServices_xjal.access$1700(this.services, this, ped, this.index);
    }

    @Override
    public final void onEnter(Agent ped) {
        PedServices_xjal.access$1800(this.services, this, ped, this.index);
    }

    @Override
    public final void onCancel(Agent ped) {
        PedServices_xjal.access$1900(this.services, this, ped, this.index);
    }

    @Override
    public final void onBeginService(Agent ped) {
        PedServices_xjal.access$2000(this.services, this, ped, this.index);
    }

    @Override
    public final void onEndService(Agent ped) {
        PedServices_xjal.access$2100(this.services, this, ped, this.index);
    }

    /**
     * Has no pedestrian to pass, so access$2200 receives only the owner, this service and the
     * index.
     */
    @Override
    public final void onBecomeIdle() {
        PedServices_xjal.access$2200(this.services, this, this.index);
    }

    PedServices_xjal$19(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent, int n) {
        super(agentEngine, agentOwner, populationOfAgent);
        this.services = pedServices_xjal;
        this.index = n;
    }

}
