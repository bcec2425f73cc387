package com.miremex.engine.markup;

/**
 * The conveyor simple station delay type choices of the engine's markup and constants (see AgentConstants).
 */
public enum ConveyorSimpleStationDelayType {
	CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT,
	CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL
}
