package com.miremex.engine.markup;

/**
 * The road driving direction choices of the engine's markup and constants (see AgentConstants).
 */
public enum RoadDrivingDirection {
	ROAD_LEFT_HAND,
	ROAD_RIGHT_HAND
}
