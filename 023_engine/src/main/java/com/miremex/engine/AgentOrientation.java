package com.miremex.engine;

/**
 * The agent orientation choices of the engine's markup and constants (see AgentConstants).
 */
public enum AgentOrientation {
	AGENT_ORIENTATION_FRONT,
	AGENT_ORIENTATION_REAR,
	AGENT_ORIENTATION_LEFT,
	AGENT_ORIENTATION_RIGHT
}
