package com.miremex.engine.markup;

/**
 * The overhead crane drawing type choices of the engine's markup and constants (see AgentConstants).
 */
public enum OverheadCraneDrawingType {
	OVERHEAD_CRANE_BRIDGE,
	OVERHEAD_CRANE_GANTRY
}
