package com.miremex.engine.markup;

/**
 * The lift platform drawing type choices of the engine's markup and constants (see AgentConstants).
 */
public enum LiftPlatformDrawingType {
	LIFT_PLATFORM_FLAT,
	LIFT_PLATFORM_ROLLER
}
