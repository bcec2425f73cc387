package com.miremex.engine;

import java.util.Date;

/**
 * Event that occurs at a given time: once, cyclically, or as the user schedules it.
 */
public class EventTimeout extends Event {

	private static final long serialVersionUID = 6051735268101312519L;

	/**
	 * How the event is scheduled on start.
	 */
	public enum Mode {
		/** Occurs once at the first occurrence time. */
		EVENT_TIMEOUT_MODE_ONCE,
		/** Occurs at the first occurrence time and then after each timeout. */
		EVENT_TIMEOUT_MODE_CYCLIC,
		/** Not scheduled on start; occurs when the user restarts it. */
		EVENT_TIMEOUT_MODE_USER
	}

	/**
	 * Time left when suspended, or NaN when not suspended.
	 */
	private double suspendedRest = Double.NaN;

	public EventTimeout(Agent agent) {
		super(agent);
	}

	@Override
	public String getName() {
		return getAgent().getNameOf(this);
	}

	public Mode getMode() {
		return getAgent().getModeOf(this);
	}

	/**
	 * Schedules the first occurrence in once and cyclic modes. An occurrence time in the past is
	 * missed in once mode; in cyclic mode the first occurrence not in the past is taken.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void start() {
		Mode mode = getMode();
		if (mode == Mode.EVENT_TIMEOUT_MODE_USER)
			return;
		Agent agent = getAgent();
		double now = getEngine().time();
		double t = agent.getFirstOccurrenceTime(this);
		if (t < now && mode == Mode.EVENT_TIMEOUT_MODE_CYCLIC) {
			double period = agent.evaluateTimeoutOf(this);
			if (!(period > 0) || period == Double.POSITIVE_INFINITY)
				return;
			t += Math.ceil((now - t) / period) * period;
		}
		if (t >= now && t < Double.POSITIVE_INFINITY)
			scheduleAt(t);
	}

	/**
	 * In user mode restarts after the timeout given by the agent; otherwise as {@link #start()}.
	 */
	@Override
	public void restart() {
		reset();
		if (getMode() == Mode.EVENT_TIMEOUT_MODE_USER)
			activate(getAgent().evaluateTimeoutOf(this));
		else
			start();
	}

	/**
	 * Schedules the event after the given timeout in model time units, replacing a pending one.
	 */
	public void restart(double timeout) {
		reset();
		activate(timeout);
	}

	public void restart(double timeout, TimeUnits units) {
		restart(units.convertTo(timeout, getEngine().getTimeUnit()));
	}

	/**
	 * Schedules the event at the given model time, replacing a pending one.
	 */
	public void restartTo(double time) {
		reset();
		scheduleAt(time);
	}

	public void restartTo(Date date) {
		restartTo(getEngine().dateToTime(date));
	}

	@Override
	public void reset() {
		suspendedRest = Double.NaN;
		super.reset();
	}

	/**
	 * Takes the pending occurrence out of the queue, remembering the time left.
	 */
	public void suspend() {
		if (isActive()) {
			suspendedRest = getRest();
			unschedule();
		}
	}

	/**
	 * Schedules a suspended event again for the time it had left.
	 */
	public void resume() {
		if (!Double.isNaN(suspendedRest)) {
			double rest = suspendedRest;
			suspendedRest = Double.NaN;
			activate(rest);
		}
	}

	/**
	 * Schedules the next occurrence after the given interval in model time units.
	 */
	void rescheduleAfter(double timeout) {
		activate(timeout);
	}

	/**
	 * In cyclic mode the next occurrence is scheduled before the action runs, so the action may
	 * reset it.
	 */
	@Override
	@MireMexInternalAPI
	public void execute() {
		super.execute();
		Agent agent = getAgent();
		if (getMode() == Mode.EVENT_TIMEOUT_MODE_CYCLIC)
			activate(agent.evaluateTimeoutOf(this));
		agent.executeActionOf(this);
	}
}
