package com.miremex.engine.markup;

/**
 * The lift selection mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum LiftSelectionMode {
	LIFT_SELECTION_MODE_FIFO,
	LIFT_SELECTION_MODE_PRIORITY,
	LIFT_SELECTION_MODE_COMPARISON
}
