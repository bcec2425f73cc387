package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Tracks one active simple state and the transitions currently armed from it. It also holds events
 * fired at the current model time until some transition takes one.
 */
public class Statechart<STATE> implements OwnerRestorer, Serializable {
	private static final long serialVersionUID = -1292165324460661780L;

	@MireMexCustomSerialization
	private transient Agent agent;
	// current active state (should only hold simple states)
	private short activeState = -1;
	/**
	 * The active state as its constant, for statecharts whose states are the constants of their
	 * generated state enum (its handle is the constant's ordinal); null for statecharts handled by
	 * short state handles only.
	 */
	private STATE activeStateConstant;
	/**
	 * Capacity is fixed by the constructor; only the first transitionCount slots are active.
	 */
	protected Transition[] transitions;
	protected int transitionCount = 0;
	
	/**
	 * Created on the first fireEvent; holds only events fired at lastEventTime.
	 */
	private LinkedList<Object> queuedEvents;
	private double lastEventTime = Double.NEGATIVE_INFINITY;
	
	public String getName() {
		return agent.getNameOf(this);
	}
	
	public String getFullName() {
		return agent.getFullName() + '.' + getName();
	}
	
	@Override
	public String toString() {
		// state label
		StringBuilder sb = new StringBuilder(getFullName());
		sb.append(EngineUtils.lineSeparator);
		sb.append(UiMessages.stateLabel).append(getAgent().getNameOfState(activeState));
		sb.append(EngineUtils.lineSeparator);

		// active transitions list
		sb.append(UiMessages.transitionsLabel).append(" [").append(transitionCount).append("]:");
		for (int i = 0; i < transitionCount; i++)
			sb.append(transitions[i]).append(' ');

		// queued events
		if (queuedEvents != null) {
			sb.append(EngineUtils.lineSeparator);
			sb.append(UiMessages.queuedEventsLabel).append(" [").append(queuedEvents.size()).append("]:");
			sb.append(EngineUtils.lineSeparator);
			int i = 0;
			for (Object event : queuedEvents) {
				sb.append(i).append(": ").append(event).append(EngineUtils.lineSeparator);
				// Lists at most ten events; the ellipsis follows the tenth even when nothing else
				// is queued.
				if (i == 9) {
					sb.append("...").append(EngineUtils.lineSeparator);
					break;
				}
				i++;
			}
		}

		return (sb.toString());
	}

	public Agent getAgent() {
		return agent;
	}
	
	/**
	 * @deprecated Use getAgent
	 */
	@Deprecated
	public Agent getActiveObject() {
		return agent;
	}

	/**
	 * Whether the state, given as a state enum constant, is active: the active simple state or a
	 * state holding it (for charts handled by short handles, the handle is the constant's ordinal).
	 */
	public boolean isStateActive(IStatechartState<?, ?> state) {
		if (activeStateConstant != null) {
			return state == activeStateConstant || state.getStatesInside().contains(activeStateConstant);
		}
		return isStateActive((short) ((Enum<?>) state).ordinal());
	}

	/**
	 * Offers the message to every active message transition, not just the first; true if any
	 * accepted it.
	 */
	public boolean receiveMessage(Object message) {
		boolean msgUsed = false;
		for (int i = 0; i < transitionCount; i++) {
			Transition t = transitions[i];
			if (t instanceof TransitionMessage)
				if (((TransitionMessage) t).tryReceive(message))
					msgUsed = true;
		}
		return msgUsed;
	}
	
	public boolean receiveMessage(int message) {
		return receiveMessage((Object)message);
	}
	
	/**
	 * Tells whether {@code stateHandle} is active state of this statechart
	 * or parent for active state of this statechart ({@code stateHandle} could be composite)
	 * @param stateHandle composite or basic state handle
	 * @return <code>true</code> if specified state is active
	 */
	public boolean isStateActive(short stateHandle) {
		// A composite state counts as active when it contains the active simple state.
		return stateHandle == activeState || agent.stateContainsState(stateHandle, activeState);
	}
	
	/**
	 * Gets the basic sub-state of this statechart that is currently active: the constant of the
	 * generated state enum, or (boxed) the short handle for statecharts handled by handles only
	 * @return active state
	 */
	@SuppressWarnings("unchecked")
	public STATE getActiveSimpleState() {
		return activeStateConstant != null ? activeStateConstant : (STATE) (Short) activeState;
	}

	/** The handle of the active simple state. */
	short getActiveStateHandle() {
		return activeState;
	}

	/**
	 * Events from an earlier model time are discarded before the new one is queued, so the queue
	 * never mixes times.
	 */
	public void fireEvent(Object payload) {
		if (queuedEvents == null)
			queuedEvents = new LinkedList<>();

		double time = getAgent().time();
		if (lastEventTime < time)
			queuedEvents.clear();

		queuedEvents.addLast(payload);
		lastEventTime = time;
		dispatchQueuedEvents();
	}

	public Statechart(Agent agent, short transitionCount) {
		this.agent = agent;
		transitions = new Transition[transitionCount];
	}

	/**
	 * An active state of -1 means not started; any other value is reported as an error.
	 */
	@MireMexInternalCodegenAPI
	public void start() {
		// report an error if the statechart already has an active state
		if (activeState != -1)
			agent.error(getFullName() + UiMessages.statechartAlreadyActive);
		// execute initial actions
		agent.executeActionOf(this);
	}

	/**
	 * sets the active state of statechart
	 */
	@MireMexInternalCodegenAPI
	public void setActiveState_xjal(short initialState) {
		activeState = initialState;
	}

	/**
	 * sets the active state of statechart, given as the constant of its state enum
	 */
	@MireMexInternalCodegenAPI
	public void setActiveState_xjal(STATE state) {
		activeStateConstant = state;
		activeState = (short) ((Enum<?>) state).ordinal();
	}

	/**
	 * More active transitions than the constructor's capacity throws
	 * ArrayIndexOutOfBoundsException. Dispatching here lets an event queued earlier at the same
	 * time fire a transition just armed.
	 */
	void addTransition(Transition t) {
		transitions[transitionCount++] = t;
		// push queued events through newly activated transition
		dispatchQueuedEvents();
	}

	/**
	 * Shifts later entries left so the remaining active transitions keep their order.
	 */
	void removeTransition(Transition t) {
		int i = 0;
		do {
			if (transitions[i] == t) {
				for (; i < transitionCount - 1; i++)
					transitions[i] = transitions[i + 1];
				transitionCount--;
				return;
			}
			i++;
		} while (i < transitionCount);
		throw new RuntimeException("INTERNAL ERROR: a statechart transition being deactivated is not active");
	}

	public void onChange() {
		for (int i = 0; i < transitionCount; i++) {
			Transition t = transitions[i];
			// Only rate and condition transitions are re-evaluated on agent change.
			if (t instanceof TransitionRate)
				((TransitionRate) t).onAgentChange();
			else if (t instanceof TransitionCondition)
				((TransitionCondition) t).reevaluate();
		}
	}

	@MireMexInternalCodegenAPI
	public void onDestroy() {
		for (int i = 0; i < transitionCount; i++)
			transitions[i].onDestroy();
		// Slots are not cleared; resetting the count alone deactivates them.
		transitionCount = 0;
	}

	/**
	 * Delivers queued events in order until one is accepted, then drops it along with every
	 * earlier event no transition took. Example: queue [a, b, c], b accepted, eventsUsed = 1, two
	 * entries removed, [c] stays. If none is accepted, eventsUsed equals the size and the queue is
	 * kept for transitions armed later at the same time.
	 */
	private void dispatchQueuedEvents() {
		if (queuedEvents == null)
			return;

		// queue should be cleared in fireEvent(), but to be sure...
		if (getAgent().time() > lastEventTime) {
			// Reached when a transition is armed at a later time than the queued events.
			queuedEvents.clear();
			return;
		}

		int eventsUsed = 0;
		for (Iterator<Object> it = queuedEvents.iterator(); it.hasNext(); eventsUsed++) {
			if (receiveMessage(it.next()))
				break;
		}

		if (eventsUsed < queuedEvents.size()) {
			for (int i = 0; i <= eventsUsed; i++)
				queuedEvents.removeFirst();
		}
	}
	
	@Deprecated
	@Override
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		// After deserialization agent is set only here; an owner that is not an Agent leaves it
		// unchanged.
		if (owner instanceof Agent) {
			this.agent = (Agent) owner;
		}
	}

}
