/*
 * A PedService_queue_xjal whose behaviour is supplied by the owning PedServices_xjal and which
 * carries an index fixed at construction. Its space-per-pedestrian value and its enter, queue-up,
 * at-exit, exit and cancel callbacks all forward to static helpers on PedServices_xjal, access$900
 * through access$1400. Each helper is given the owner, this queue, the agent and the index, so the
 * owner's code can tell this queue from others built with a different index.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedServices_xjal$18
extends PedService_queue_xjal {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837951868403524L;
    /**
     * Final, so the queue keeps the same index for its whole life.
     */
    private final int index;
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        return false;
    }

    @Override
    public final double spaceForOnePed(Agent ped) {
        return PedServices_xjal.access$900(this.services, this, ped, this.index);
    }

    @Override
    public final void onEnter(Agent ped) {
        PedServices_xjal.access$1000(this.services, this, ped, this.index);
    }

    @Override
    public final void onQueueUp(Agent ped) {
        PedServices_xjal.access$1100(this.services, this, ped, this.index);
    }

    @Override
    public final void onAtExit(Agent ped) {
        PedServices_xjal.access$1200(this.services, this, ped, this.index);
    }

    @Override
    public final void onExit(Agent ped) {
        PedServices_xjal.access$1300(this.services, this, ped, this.index);
    }

    @Override
    public final void onCancel(Agent ped) {
        PedServices_xjal.access$1400(this.services, this, ped, this.index);
    }

    PedServices_xjal$18(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent, int n) {
        // Unlike the single-choice blocks, this queue passes the population list on to the
        // superclass.
        super(agentEngine, agentOwner, populationOfAgent);
        this.services = pedServices_xjal;
        this.index = n;
    }

}
