package com.miremex.engine;

/**
 * A block of a process flowchart that agents pass through.
 */
public interface FlowchartBlock {

	String getFullName();

	/**
	 * Removes the agent from this block; returns it, or null if it isn't here.
	 */
	Agent remove(Agent agent);

	Agent suspend(Agent agent);

	Agent resume(Agent agent);
}
