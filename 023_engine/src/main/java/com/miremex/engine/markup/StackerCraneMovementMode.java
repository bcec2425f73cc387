package com.miremex.engine.markup;

/**
 * The stacker crane movement mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum StackerCraneMovementMode {
	STACKER_CRANE_MOVEMENT_STEP_BY_STEP
}
