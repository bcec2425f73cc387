package com.miremex.engine;

/**
 * Represents a transition taken after an exponentially distributed time with the rate given by
 * the agent
 */
public class TransitionRate extends Transition {

	private static final long serialVersionUID = 8810402719564902713L;

	/**
	 * The rate the pending occurrence was drawn with.
	 */
	private double rate;

	public TransitionRate(Agent agent) {
		super(agent);
	}

	@Override
	public String getName() {
		return getAgent().getNameOf(this);
	}

	@MireMexInternalCodegenAPI
	public void start() {
		Agent a = getAgent();
		schedule(a.evaluateRateOf(this));
		a.getStatechartOf(this).addTransition(this);
	}

	private void schedule(double r) {
		rate = r;
		activate(EventRate.exponentialDelay(r, getEngine()));
	}

	/**
	 * Draws the time of the transition anew if the rate has changed.
	 */
	void onAgentChange() {
		double r = getAgent().evaluateRateOf(this);
		if (r != rate)
			schedule(r);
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
		if (a.testGuardOf(this)) {
			a.getStatechartOf(this).removeTransition(this);
			a.executeActionOf(this);
			return;
		}
		// A false guard arms the transition again with a new time.
		schedule(a.evaluateRateOf(this));
		a.nothingChanged();
	}
}
