/*
 * An asynchronous executor for a Seize that runs the Seize's onAllocate$action for each object it
 * is given. It logs nothing to the database.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

/**
 * Auxiliary object for {@link Seize}.
 */
final class Seize$7 extends AsynchronousExecutor_xjal {

    Seize$7(Seize owner, Engine engine, Agent _ownerAgent, AgentList<Agent> _collection) {
        super(engine, _ownerAgent, null);
        this.outer = owner;
    }

    private Seize outer;

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 576508481963841831L;

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType loggingType) {
        // Logging to the database is off for every logging type.
        return false;
    }

    @Override
    public void action(Object _a) {
        // The argument is cast to Agent, so a non-Agent object throws ClassCastException here.
        outer.onAllocate$action(this, (Agent) _a);
    }

}
