/*
 * Wraps a third Queue routine as an AsynchronousSingleAction_xjal, built like Queue$5 and Queue$6.
 * Its action() calls access$1800 with the owning Queue and this object, so the Queue performs the
 * work. It answers false to isLoggingToDB for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class Queue$7 extends AsynchronousSingleAction_xjal {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 723436048848899578L;
    /**
     * Owning queue, stored by the constructor and used only by action().
     */
    private Queue queue;
 
    Queue$7(final Queue queue, final Engine engine, final Agent agent, final AgentList list) {
        super(engine, agent, null);
        this.queue = queue;
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(final LoggingType loggingType) {
        return false;
    }
    
    @Override
    public final void action() {
        Queue.access$1800(this.queue, this);
    }
}
