package com.miremex.engine;

import com.miremex.engine.internal.DisplayStrings;

/**
 * Abstract class for statechart transitions
 */
public abstract class Transition extends EventOriginator implements DisplayStrings  {

	private static final long serialVersionUID = 7359322031370285332L;

	@Override
	@MireMexInternalCodegenAPI
	public abstract void cancel();


    protected Transition(Agent agent) {
        super(agent);
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        // Owners that are not an Agent are ignored and the current agent is kept.
        if( owner instanceof Agent)
            assignAgent((Agent) owner);
    }
}
