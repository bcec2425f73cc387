package com.miremex.engine.markup;

/**
 * The overhead crane movement mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum OverheadCraneMovementMode {
	OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP,
	OVERHEAD_CRANE_MOVEMENT_CONCURRENT,
	OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST
}
