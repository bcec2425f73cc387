package com.miremex.engine;

/**
 * Event that occurs when the condition given by the agent becomes true. It is checked on each
 * change of the agent; after it occurs it is disabled until restarted.
 */
public class EventCondition extends Event {

	private static final long serialVersionUID = -4390434919102611829L;

	public EventCondition(Agent agent) {
		super(agent);
	}

	@Override
	public String getName() {
		return getAgent().getNameOf(this);
	}

	/**
	 * Enables the event: it is registered with the engine and the condition is tested at once.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void start() {
		getEngine().addConditionOriginator(this);
		onChange();
	}

	/**
	 * Tests the condition; if it holds, the event is scheduled to occur at the current time.
	 */
	public void onChange() {
		if (!isActive() && getEngine().conditionOriginators.contains(this) && getAgent().testConditionOf(this))
			activate(0);
	}

	@Override
	public void reset() {
		super.reset();
		getEngine().removeConditionOriginator(this);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		super.onDestroy();
		getEngine().removeConditionOriginator(this);
	}

	@Override
	@MireMexInternalAPI
	public void execute() {
		super.execute();
		Agent agent = getAgent();
		// The condition may have become false since the event was scheduled.
		if (agent.testConditionOf(this)) {
			getEngine().removeConditionOriginator(this);
			agent.executeActionOf(this);
		} else {
			agent.nothingChanged();
		}
	}
}
