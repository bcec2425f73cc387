/*
 * Acts as a third Queue output block and the only one here that also overrides onAtExit. The Queue
 * is therefore called at exit through access$1400 as well as on exit through access$1500. It is
 * also called for request-based and immediate retrieval through access$1200 and access$1300. Every
 * call carries the owning Queue and this block, so the Queue can act on both exit stages. It
 * answers false to isLoggingToDB for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

import java.util.List;

final class Queue$4 extends OutputBlock {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 723436049112271290L;
    /**
     * Owning queue, set once in the constructor; all four forwarding methods call through it.
     */
    private Queue queue;
 
    Queue$4(final Queue queue, final Engine engine, final Agent agent, final AgentList list) {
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
        return Queue.access$1200(this.queue, this, list, flag);
    }
    
    @Override
    public final void entityRetrievalImmediate(final Agent agent) {
        Queue.access$1300(this.queue, this, agent);
    }
    
    @Override
    public final void onAtExit(final Agent agent) {
        Queue.access$1400(this.queue, this, agent);
    }
    
    @Override
    public final void onExit(final Agent agent) {
        Queue.access$1500(this.queue, this, agent);
    }
}
