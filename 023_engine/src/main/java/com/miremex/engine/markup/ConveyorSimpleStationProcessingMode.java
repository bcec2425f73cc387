package com.miremex.engine.markup;

/**
 * The conveyor simple station processing mode choices of the engine's markup and constants (see AgentConstants).
 */
public enum ConveyorSimpleStationProcessingMode {
	SIMPLE_STATION_PROCESSING_WHEN_AGENT_ENTERS,
	SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL
}
