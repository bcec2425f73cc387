package com.miremex.engine;

/**
 * Base of the events declared in an agent type (timeout, rate and condition events): they
 * belong to the agent for its lifetime and may be reset and restarted.
 */
public abstract class Event extends EventOriginator {

	private static final long serialVersionUID = -5316960418426734720L;

	protected Event(Agent agent) {
		super(agent);
	}

	/**
	 * Starts the event as its type defines: called from the agent's start.
	 */
	@MireMexInternalCodegenAPI
	public abstract void start();

	/**
	 * Cancels the pending occurrence.
	 */
	public void reset() {
		cancel();
	}

	/**
	 * Cancels the pending occurrence and starts the event anew.
	 */
	public void restart() {
		reset();
		start();
	}
}
