/*
 * A Wait block for a Seize that forwards each of its hooks to a matching wait$ method on that
 * Seize, passing itself and the agent. The hooks are timeout, preemption comparison, enter, exit,
 * timeout exit, preempted exit and removal. Database logging is off, and timeouts are read in
 * seconds.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

/**
 * Auxiliary object for {@link Seize}.
 */
final class Seize$2 extends Wait {

    Seize$2(Seize owner, Engine engine, Agent _ownerAgent, AgentList<Agent> _collection) {
        super(engine, _ownerAgent, null);
        this.outer = owner;
    }

    private Seize outer;

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 576508280027745378L;


    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType loggingType) {
        // Returns false for every logging type, so this block logs nothing to the database.
        return false;
    }

    @Override
    public double timeout(Agent _a) {
        // The owner's value is taken in seconds, as getUnitsForCodeOf_timeout below declares.
        return outer.wait$timeout(this, _a);
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_timeout() {
        return TimeUnits.SECOND;
    }

    @Override
    public boolean comparisonForPreemption(Agent _a, Agent blocker) {
        // The owner decides, from the waiting agent and the blocking agent, whether preemption
        // applies.
        return outer.wait$comparisonForPreemption(this, _a, blocker);
    }

    @Override
    public void onEnter(Agent _a) {
        outer.wait$onEnter(this, _a);
    }

    @Override
    public void onExit(Agent _a) {
        outer.wait$onExit(this, _a);
    }

    @Override
    public void onExitTimeout(Agent _a) {
        // Runs when an agent leaves because its timeout ran out, not on a normal exit.
        outer.wait$onExitTimeout(this, _a);
    }

    @Override
    public void onExitPreempted(Agent _a) {
        outer.wait$onExitPreempted(this, _a);
    }

    @Override
    public void onRemove(Agent _a) {
        // Runs when an agent is removed from the wait.
        outer.wait$onRemove(this, _a);
    }

}
