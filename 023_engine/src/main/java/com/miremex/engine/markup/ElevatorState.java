package com.miremex.engine.markup;

/**
 * The elevator state choices of the engine's markup and constants (see AgentConstants).
 */
public enum ElevatorState {
	IDLE,
	FAILED,
	LOADING,
	MOVING
}
