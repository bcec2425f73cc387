package com.miremex.engine.markup;

/**
 * The conveyor turn station mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum ConveyorTurnStationMode {
	TURN_STATION_MODE_ANGLE,
	TURN_STATION_MODE_ORIENTATION
}
