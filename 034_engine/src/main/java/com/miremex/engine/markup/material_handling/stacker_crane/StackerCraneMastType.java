package com.miremex.engine.markup.material_handling.stacker_crane;

/**
 * The stacker crane mast type choices of the engine's markup and constants (see AgentConstants).
 */
public enum StackerCraneMastType {
	SINGLE,
	DOUBLE
}
