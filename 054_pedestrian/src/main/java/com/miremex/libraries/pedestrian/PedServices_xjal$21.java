/*
 * A SelectOutputIn block with two hooks into the owning PedServices_xjal. onEnter reports each
 * arriving agent to PedServices_xjal.access$2400, and choice asks PedServices_xjal.access$2300
 * which SelectOutputOut that agent leaves by. Both helpers get the owner, this block and the
 * agent.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

final class PedServices_xjal$21
extends SelectOutputIn {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 722837951851818516L;
    /**
     * The owner shared by both hooks; it is set only in the constructor.
     */
    private PedServices_xjal services;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType loggingType) {
        // False for any LoggingType.
        return false;
    }

    @Override
    public final SelectOutputOut choice(Agent agentInChoice) {
        return PedServices_xjal.access$2300(this.services, this, agentInChoice);
    }

    @Override
    public final void onEnter(Agent conveyed) {
        PedServices_xjal.access$2400(this.services, this, conveyed);
    }

    PedServices_xjal$21(PedServices_xjal pedServices_xjal, Engine agentEngine, Agent agentOwner, AgentList populationOfAgent) {
        super(agentEngine, agentOwner, null);
        this.services = pedServices_xjal;
    }

}
