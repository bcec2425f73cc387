package com.miremex.engine.markup;

/**
 * The rack odd single rack side choices of the engine's markup and constants (see AgentConstants).
 */
public enum RackOddSingleRackSide {
	RACK_ODD_LEFT,
	RACK_ODD_RIGHT
}
