package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

import java.util.List;

/**
 * A material handling place that holds agents along its length (a conveyor, a station), and is told
 * when their leading and trailing edges enter and leave it.
 */
public interface IMaterialAreaLocation<A extends Agent> {

	int size();

	A getAgent(int index);

	List<A> getAgents();

	boolean contains(Agent agent);

	boolean removeAgent(Agent agent);

	void onLeadingEdgeEnter(A agent);

	void onTrailingEdgeEnter(A agent);

	void onLeadingEdgeExit(A agent);

	void onTrailingEdgeExit(A agent);
}
