/*
 * Acts as the entry side of a Queue: an InputBlock whose overridden callbacks each forward to a
 * matching Queue.access$ method, passing the owning Queue, this block and the call's own
 * arguments. Whether the block is open, whether an agent goes straight to an output, which
 * OutputBlock it reaches, and what happens on enter or a cancelled enter are all decided by the
 * Queue. That decision state is shared with the other blocks the Queue holds. The block answers
 * false to isLoggingToDB for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class Queue$1 extends InputBlock {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 723436049112029419L;
    /**
     * Owning queue, set once in the constructor; every override uses it as the target of its
     * delegated call.
     */
    private Queue queue;
 
    Queue$1(final Queue queue, final Engine engine, final Agent agent, final AgentList list) {
        super(engine, agent, null);
        this.queue = queue;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(final LoggingType loggingType) {
        return false;
    }
    
    @Override
    public final boolean isOpen() {
        // This block is passed along with the queue, so the Queue receives the asking block on
        // each call.
        return Queue.access$000(this.queue, this);
    }
    
    @Override
    public final boolean forwardImmediatelyToOutput(final Agent agent, final boolean flag) {
        return Queue.access$100(this.queue, this, agent, flag);
    }
    
    @Override
    public final OutputBlock outputBlock(final Agent agent, final boolean flag) {
        return Queue.access$200(this.queue, this, agent, flag);
    }
    
    @Override
    public final boolean receiveImmediately(final Agent agent, final boolean flag) {
        return Queue.access$300(this.queue, this, agent, flag);
    }
    
    @Override
    public final void onAtEnter(final Agent agent) {
        Queue.access$400(this.queue, this, agent);
    }
    
    @Override
    public final void onCancelEnter(final Agent agent, final boolean flag) {
        Queue.access$500(this.queue, this, agent, flag);
    }
    
    @Override
    public final void onEnter(final Agent agent, final boolean flag) {
        Queue.access$600(this.queue, this, agent, flag);
    }
}
