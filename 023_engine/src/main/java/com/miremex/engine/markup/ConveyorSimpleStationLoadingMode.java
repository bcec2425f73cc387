package com.miremex.engine.markup;

/**
 * The conveyor simple station loading mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum ConveyorSimpleStationLoadingMode {
	SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING,
	SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING
}
