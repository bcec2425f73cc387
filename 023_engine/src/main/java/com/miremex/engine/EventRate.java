package com.miremex.engine;

/**
 * Event that occurs at exponentially distributed intervals with the rate given by the agent.
 */
public class EventRate extends Event {

	private static final long serialVersionUID = -2607549963519221386L;

	/**
	 * The rate the pending occurrence was drawn with.
	 */
	private double rate;

	public EventRate(Agent agent) {
		super(agent);
	}

	@Override
	public String getName() {
		return getAgent().getNameOf(this);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void start() {
		schedule(getAgent().evaluateRateOf(this));
	}

	/**
	 * Draws the next occurrence anew if the rate has changed.
	 */
	public void onChange() {
		if (!isActive())
			return;
		double r = getAgent().evaluateRateOf(this);
		if (r != rate)
			schedule(r);
	}

	public double getRate() {
		return rate;
	}

	private void schedule(double r) {
		rate = r;
		activate(exponentialDelay(r, getEngine()));
	}

	/**
	 * An exponentially distributed interval for the rate; infinite for a rate that is not
	 * positive.
	 */
	static double exponentialDelay(double rate, Engine engine) {
		if (!(rate > 0))
			return Double.POSITIVE_INFINITY;
		return -Math.log(1 - engine.getDefaultRandomGenerator().nextDouble()) / rate;
	}

	@Override
	@MireMexInternalAPI
	public void execute() {
		super.execute();
		Agent agent = getAgent();
		schedule(agent.evaluateRateOf(this));
		agent.executeActionOf(this);
	}
}
