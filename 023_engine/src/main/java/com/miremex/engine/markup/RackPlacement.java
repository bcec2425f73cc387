package com.miremex.engine.markup;

/**
 * The rack placement choices of the engine's markup and constants (see AgentConstants).
 */
public enum RackPlacement {
	RACK_PLACEMENT_STAND_ALONE,
	RACK_PLACEMENT_BACK_TO_BACK
}
