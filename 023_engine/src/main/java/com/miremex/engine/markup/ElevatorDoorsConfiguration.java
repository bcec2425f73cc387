package com.miremex.engine.markup;

/**
 * The elevator doors configuration choices of the engine's markup and constants (see AgentConstants).
 */
public enum ElevatorDoorsConfiguration {
	FRONT,
	FRONT_REAR
}
