package com.miremex.engine.markup;

/**
 * The jib crane drawing type choices of the engine's markup and constants (see AgentConstants).
 */
public enum JibCraneDrawingType {
	JIB_CRANE_INDUSTRIAL,
	JIB_CRANE_CAT_HEAD,
	JIB_CRANE_FLAT_TOP
}
