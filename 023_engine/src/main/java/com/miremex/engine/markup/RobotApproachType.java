package com.miremex.engine.markup;

/**
 * The robot approach type choices of the engine's markup and constants (see AgentConstants).
 */
public enum RobotApproachType {
	ROBOT_APPROACH_TOP_SIDE,
	ROBOT_APPROACH_NEAREST_SIDE
}
