package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;

/** What the browser last got of an embedded agent's or population's icon. */
final class IconState {
	boolean standardIcon;
	boolean empty;
	String info;
	String label;

	/** Whether the agent has an icon of its own (its type's model elements group). */
	static boolean isStandard(Agent agent) {
		return agent != null && agent.getModelElementsShape() != null;
	}

	/** Whether the population's agents have an icon of their own (judged by the first one). */
	static boolean isStandard(AgentList<?> population) {
		return population != null && !population.isEmpty() && isStandard(population.get(0));
	}
}
