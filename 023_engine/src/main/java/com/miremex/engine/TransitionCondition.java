package com.miremex.engine;

/**
 * Represents a transition with condition (triggers when the condition becomes true)
 */
public class TransitionCondition extends Transition {

	private static final long serialVersionUID = -92831711682917406L;
    @Override
    public String getName() {
        return getAgent().getNameOf(this);
    }

    public TransitionCondition( Agent agent )
    {
        super(agent);
    }

    /** This method should be called to activate a Transition  */
    @MireMexInternalCodegenAPI
    public void start()
    {
        // Registered with the engine before the first check. If the condition already holds, the
        // transition is activated at once with zero delay.
        getAgent().getEngine().addConditionOriginator( this );
        if(getAgent().testConditionOf( this ))
            activate(0.0);
        getAgent().getStatechartOf( this ).addTransition( this );
    }

    @Override
    @MireMexInternalCodegenAPI
    public void cancel()
    {
        // Reverses start(): deactivate, then detach from the statechart and the engine.
        deactivate();
        getAgent().getStatechartOf( this ).removeTransition( this );
        getAgent().getEngine().removeConditionOriginator( this );
    }          

    @Override
    @MireMexInternalAPI
    void execute(){
        super.execute();
        
        Agent a = getAgent();

        // Condition and guard are rechecked when the event fires. If either fails, the agent is
        // told nothing changed.
        if(a.testConditionOf( this )){
            if(a.testGuardOf(this)){
                // Deregistered before the action runs.
                a.getStatechartOf(this).removeTransition(this);
                a.getEngine().removeConditionOriginator(this);
                a.executeActionOf(this);
                return;
            }
        }
        a.nothingChanged();
    }

    /**
     * Rechecks activity of the transition for the agent state.
     * */
    final void reevaluate(){
        if(getAgent().testConditionOf(this)){
            // An already active transition keeps its scheduled event.
            if(!isActive())
                activate(0.0);
        } else {
            deactivate();
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        super.onDestroy();
        getAgent().getEngine().removeConditionOriginator(this);
    }

}
