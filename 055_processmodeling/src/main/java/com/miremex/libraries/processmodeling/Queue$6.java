/*
 * Wraps another Queue routine as an AsynchronousSingleAction_xjal, built the same way as Queue$5.
 * Only the target differs: action() calls access$1700 with the owning Queue and this object. It
 * answers false to isLoggingToDB for every logging type.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class Queue$6 extends AsynchronousSingleAction_xjal {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 723436048848903402L;
    /**
     * Owning queue, stored by the constructor and used only by action().
     */
    private Queue queue;
 
    Queue$6(final Queue queue, final Engine engine, final Agent agent, final AgentList list) {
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
        Queue.access$1700(this.queue, this);
    }
}
