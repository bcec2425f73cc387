package com.miremex.engine.markup;

/**
 * The conveyor direction choices of the engine's markup and constants (see AgentConstants).
 */
public enum ConveyorDirection {
	CONVEYOR_FORWARD,
	CONVEYOR_BACKWARD
}
