package com.miremex.engine.markup;

/**
 * The jib crane movement mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum JibCraneMovementMode {
	JIB_CRANE_MOVEMENT_STEP_BY_STEP,
	JIB_CRANE_MOVEMENT_CONCURRENT
}
