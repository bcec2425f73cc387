package com.miremex.engine.markup;

/**
 * The overhead crane girder drawing type choices of the engine's markup and constants (see AgentConstants).
 */
public enum OverheadCraneGirderDrawingType {
	OVERHEAD_CRANE_GIRDER_SINGLE_FLAT,
	OVERHEAD_CRANE_GIRDER_DOUBLE_TIE
}
