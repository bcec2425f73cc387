package com.miremex.engine;

/**
 * Represents a transition taken when its statechart receives a message the agent accepts
 */
public class TransitionMessage extends Transition {

	private static final long serialVersionUID = 4157391850325770194L;

	/**
	 * The accepted message, held until the transition occurs.
	 */
	private Object message;

	public TransitionMessage(Agent agent) {
		super(agent);
	}

	@Override
	public String getName() {
		return getAgent().getNameOf(this);
	}

	@MireMexInternalCodegenAPI
	public void start() {
		getAgent().getStatechartOf(this).addTransition(this);
	}

	/**
	 * Offers a message: if the agent accepts it and the guard holds, the transition is scheduled
	 * to occur at the current time with it. A transition already triggered takes no more.
	 */
	boolean tryReceive(Object message) {
		Agent a = getAgent();
		if (isActive() || !a.testMessageOf(this, message) || !a.testGuardOf(this))
			return false;
		this.message = message;
		activate(0);
		return true;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void cancel() {
		deactivate();
		message = null;
		getAgent().getStatechartOf(this).removeTransition(this);
	}

	@Override
	@MireMexInternalAPI
	void execute() {
		super.execute();
		Agent a = getAgent();
		Object m = message;
		message = null;
		a.getStatechartOf(this).removeTransition(this);
		a.executeActionOf(this, m);
	}
}
