package com.miremex.engine.markup;

/**
 * The elevator movement mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum ElevatorMovementMode {
	ELEVATOR_MOVEMENT_BY_SPEED,
	ELEVATOR_MOVEMENT_BY_TIME_PER_LEVEL
}
