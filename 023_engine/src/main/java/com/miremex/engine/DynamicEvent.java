package com.miremex.engine;

/**
 * One-shot event created at run time: scheduled on construction, forgotten after it occurs or
 * when its agent is destroyed. Subclasses override {@link #execute()} and call super first.
 */
public abstract class DynamicEvent extends EventOriginator implements AgentDestroyListener {

	private static final long serialVersionUID = 2970823624733016092L;

	/**
	 * Schedules the event after the given interval in model time units.
	 */
	protected DynamicEvent(Agent agent, double dt) {
		this(agent, dt, false);
	}

	/**
	 * Schedules the event at the given model time if <code>absolute</code>, else after it.
	 */
	protected DynamicEvent(Agent agent, double t, boolean absolute) {
		super(agent);
		agent.addDestroyListener(this);
		scheduleAt(absolute ? t : agent.getEngine().time() + t);
	}

	/**
	 * Schedules the event after the given interval in the given time units.
	 */
	protected DynamicEvent(Agent agent, double dt, TimeUnits units) {
		this(agent, dt, units, false);
	}

	protected DynamicEvent(Agent agent, double t, TimeUnits units, boolean absolute) {
		this(agent, units.convertTo(t, agent.getEngine().getTimeUnit()), absolute);
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	@MireMexInternalAPI
	public void execute() {
		super.execute();
		getAgent().removeDestroyListener(this);
	}

	/**
	 * Removes the event from the queue and from its agent.
	 */
	@Override
	public void cancel() {
		super.cancel();
		getAgent().removeDestroyListener(this);
	}

	/**
	 * Cancels the event, as {@link #cancel()}.
	 */
	public void reset() {
		cancel();
	}

	@Override
	@MireMexInternalAPI
	public void onDestroy(Agent agent) {
		unschedule();
	}
}
