package com.miremex.engine.markup;

/**
 * The elevator direction choices of the engine's markup and constants (see AgentConstants).
 */
public enum ElevatorDirection {
	ELEVATOR_DIRECTION_UP,
	ELEVATOR_DIRECTION_DOWN,
	ELEVATOR_DIRECTION_NONE
}
