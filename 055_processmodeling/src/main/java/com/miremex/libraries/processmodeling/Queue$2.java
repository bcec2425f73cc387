/*
 * Acts as an exit side of a Queue: an OutputBlock whose request-based retrieval, immediate
 * retrieval and exit callbacks are forwarded to access$700, access$800 and access$900. Each call
 * receives the owning Queue, this block and the call's arguments, so all retrieval logic stays in
 * the Queue. It answers false to isLoggingToDB for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

import java.util.List;

final class Queue$2 extends OutputBlock {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 723436049112029615L;
    /**
     * Owning queue, assigned once in the constructor and read by each forwarding method.
     */
    private Queue queue;
 
    Queue$2(final Queue queue, final Engine engine, final Agent agent, final AgentList list) {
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
        return Queue.access$700(this.queue, this, list, flag);
    }
    
    @Override
    public final void entityRetrievalImmediate(final Agent agent) {
        Queue.access$800(this.queue, this, agent);
    }
    
    @Override
    public final void onExit(final Agent agent) {
        Queue.access$900(this.queue, this, agent);
    }
}
