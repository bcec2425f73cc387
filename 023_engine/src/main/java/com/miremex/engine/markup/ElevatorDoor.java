package com.miremex.engine.markup;

/**
 * The elevator door choices of the engine's markup and constants (see AgentConstants).
 */
public enum ElevatorDoor {
	ELEVATOR_DOOR_FRONT,
	ELEVATOR_DOOR_REAR
}
