package com.miremex.engine.markup.material_handling.stacker_crane;

/**
 * The stacker crane i o system location choices of the engine's markup and constants (see AgentConstants).
 */
public enum StackerCraneIOSystemLocation {
	FRONT_LEFT,
	FRONT_RIGHT,
	BACK_LEFT,
	BACK_RIGHT
}
