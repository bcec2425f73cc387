/*
 * Acts as a second Queue output block, narrower than Queue$2. It forwards only request-based
 * retrieval and exit handling, to access$1000 and access$1100 with the owning Queue and this
 * block. Immediate retrieval falls back to the OutputBlock method it inherits. It answers false to
 * isLoggingToDB for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

import java.util.List;

final class Queue$3 extends OutputBlock {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 723436049112029611L;
    /**
     * Owning queue, set in the constructor and used by both forwarding methods.
     */
    private Queue queue;
 
    Queue$3(final Queue queue, final Engine engine, final Agent agent, final AgentList list) {
        super(engine, agent, null);
        this.queue = queue;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(final LoggingType loggingType) {
        return false;
    }
    
    @Override
    public final Agent entityRetrievalByRequest(final List list, final boolean flag) {
        return Queue.access$1000(this.queue, this, list, flag);
    }
    
    @Override
    public final void onExit(final Agent agent) {
        Queue.access$1100(this.queue, this, agent);
    }
}
