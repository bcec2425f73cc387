package com.miremex.engine.markup;

/**
 * The conveyor custom station agent location choices of the engine's markup and constants (see AgentConstants).
 */
public enum ConveyorCustomStationAgentLocation {
	CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR,
	CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER,
	CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM
}
