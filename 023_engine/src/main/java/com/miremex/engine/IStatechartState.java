package com.miremex.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A state of a statechart, implemented by the enum generated for each statechart over the owner
 * agent type and the enum itself.
 */
public interface IStatechartState<AGENT extends Agent, STATE extends Enum<STATE> & IStatechartState<AGENT, STATE>> {

	/** The simple states this state holds, itself if simple. */
	Collection<STATE> getSimpleStatesDeep();

	/** All states nested in this state. */
	Set<STATE> getStatesInside();

	/** This state and all its containers. */
	Set<STATE> getFullState();

	/** The statechart of this state in the given agent. */
	Statechart getStatechart(AGENT agent);

	/** The composite state holding this state, or null at the top level. */
	default STATE getContainerState() {
		return null;
	}

	/** The simple states inside this state (those holding no other state), or this state if simple. */
	@SuppressWarnings("unchecked")
	default Collection<STATE> calculateAllSimpleStatesDeep() {
		Set<STATE> inside = calculateStatesInside();
		if (inside.isEmpty()) {
			return Collections.singleton((STATE) this);
		}
		Set<STATE> simple = EnumSet.copyOf(inside);
		for (STATE s : inside) {
			simple.remove(s.getContainerState());
		}
		return simple;
	}

	/** This state and all its containers. */
	@SuppressWarnings("unchecked")
	default Set<STATE> calculateFullState() {
		Set<STATE> full = EnumSet.noneOf(((Enum<STATE>) this).getDeclaringClass());
		for (STATE s = (STATE) this; s != null; s = s.getContainerState()) {
			full.add(s);
		}
		return full;
	}

	/** All states nested in this state, at any depth. */
	@SuppressWarnings("unchecked")
	default Set<STATE> calculateStatesInside() {
		Class<STATE> type = ((Enum<STATE>) this).getDeclaringClass();
		Set<STATE> inside = EnumSet.noneOf(type);
		for (STATE s : type.getEnumConstants()) {
			for (STATE c = s.getContainerState(); c != null; c = c.getContainerState()) {
				if (c == this) {
					inside.add(s);
					break;
				}
			}
		}
		return inside;
	}

}
