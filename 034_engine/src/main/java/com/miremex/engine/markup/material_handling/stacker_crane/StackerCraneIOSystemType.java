package com.miremex.engine.markup.material_handling.stacker_crane;

/**
 * The stacker crane i o system type choices of the engine's markup and constants (see AgentConstants).
 */
public enum StackerCraneIOSystemType {
	CONVEYOR,
	POINT_NODE
}
