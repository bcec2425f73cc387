package com.miremex.engine;

/**
 * Represents a transition taken after a timeout spent in its source state
 */
public class TransitionTimeout extends Transition {

	private static final long serialVersionUID = -3417628051936672403L;

	public TransitionTimeout(Agent agent) {
		super(agent);
	}

	@Override
	public String getName() {
		return getAgent().getNameOf(this);
	}

	/** Activates the transition: the timeout starts counting now. */
	@MireMexInternalCodegenAPI
	public void start() {
		Agent a = getAgent();
		activate(a.evaluateTimeoutOf(this));
		a.getStatechartOf(this).addTransition(this);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void cancel() {
		deactivate();
		getAgent().getStatechartOf(this).removeTransition(this);
	}

	@Override
	@MireMexInternalAPI
	void execute() {
		super.execute();
		Agent a = getAgent();
		// A false guard leaves the transition armed in its state without a pending timeout.
		if (a.testGuardOf(this)) {
			a.getStatechartOf(this).removeTransition(this);
			a.executeActionOf(this);
			return;
		}
		a.nothingChanged();
	}
}
