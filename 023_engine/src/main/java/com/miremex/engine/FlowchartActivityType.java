package com.miremex.engine;

/**
 * What an agent is doing in the flowchart block it stays in.
 */
public enum FlowchartActivityType {
	NONE,
	WAIT,
	MOVE,
	WORK
}
