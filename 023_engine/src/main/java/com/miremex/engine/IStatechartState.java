package com.miremex.engine;

import java.util.Collection;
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
}
