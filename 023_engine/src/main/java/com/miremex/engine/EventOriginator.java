package com.miremex.engine;

import com.miremex.engine.internal.OwnerRestorer;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of everything that the engine's event queue executes: events, dynamic events and
 * transitions. Holds at most one pending occurrence in the queue.
 */
public abstract class EventOriginator implements OwnerRestorer, Serializable {

	private static final long serialVersionUID = 2214309283528751735L;

	@MireMexCustomSerialization
	private transient Agent agent;

	/**
	 * The queue node of the pending occurrence, or null when none is scheduled.
	 */
	private ScheduledEvent scheduled;

	protected EventOriginator(Agent agent) {
		this.agent = agent;
	}

	public Agent getAgent() {
		return agent;
	}

	void assignAgent(Agent agent) {
		this.agent = agent;
	}

	Engine getEngine() {
		return agent.getEngine();
	}

	/** Whether the engine is executing this event (or transition) now. */
	public boolean isCurrent() {
		return getEngine().isCurrentEventOriginator(this);
	}

	public abstract String getName();

	public String getFullName() {
		return agent == null ? getName() : agent.getFullName() + '.' + getName();
	}

	/**
	 * Returns true when the agent allows logging this event to the model database.
	 */
	public boolean isLoggingToDB() {
		return agent != null && agent.isLoggingToDB(this);
	}

	/**
	 * Called by the engine when the pending occurrence is taken from the queue. Subclasses call it
	 * first: afterwards nothing is scheduled.
	 */
	@MireMexInternalAPI
	void execute() {
		scheduled = null;
	}

	/**
	 * Schedules the (single) occurrence at the given model time, replacing a pending one.
	 */
	protected void scheduleAt(double time) {
		if (scheduled != null)
			unschedule();
		scheduled = getEngine().scheduleEvent(this, time);
	}

	protected void scheduleAt(Date date) {
		scheduleAt(getEngine().dateToTime(date));
	}

	/**
	 * Schedules the occurrence after the given model time interval; an infinite interval leaves
	 * the event unscheduled.
	 */
	void activate(double delay) {
		if (delay == Double.POSITIVE_INFINITY) {
			unschedule();
			return;
		}
		scheduleAt(getEngine().time() + delay);
	}

	void deactivate() {
		unschedule();
	}

	/**
	 * Removes the pending occurrence from the queue, if any.
	 */
	void unschedule() {
		if (scheduled != null) {
			getEngine().recycleEvent(scheduled);
			scheduled = null;
		}
	}

	/**
	 * Returns true if an occurrence is scheduled.
	 */
	public boolean isActive() {
		return scheduled != null;
	}

	/**
	 * Model time of the pending occurrence, or positive infinity when nothing is scheduled.
	 */
	double getScheduledTime() {
		return scheduled == null ? Double.POSITIVE_INFINITY : scheduled.time;
	}

	/**
	 * Returns the time remaining until the pending occurrence, or positive infinity when nothing is
	 * scheduled.
	 */
	public double getRest() {
		return scheduled == null ? Double.POSITIVE_INFINITY : scheduled.time - getEngine().time();
	}

	/**
	 * Cancels the pending occurrence.
	 */
	public void cancel() {
		unschedule();
	}

	/**
	 * Called when the owner agent is destroyed: the pending occurrence is removed.
	 */
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		unschedule();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		if (owner instanceof Agent)
			assignAgent((Agent) owner);
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
