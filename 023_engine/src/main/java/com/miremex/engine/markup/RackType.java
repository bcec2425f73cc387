package com.miremex.engine.markup;

/**
 * The rack type choices of the engine's markup and constants (see AgentConstants).
 */
public enum RackType {
	RACK_TYPE_SELECTIVE,
	RACK_TYPE_DRIVE_IN,
	RACK_TYPE_FIFO_FLOW,
	RACK_TYPE_LIFO_FLOW
}
