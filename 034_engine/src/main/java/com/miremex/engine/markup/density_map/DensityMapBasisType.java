package com.miremex.engine.markup.density_map;

/**
 * The density map basis type choices of the engine's markup and constants (see AgentConstants).
 */
public enum DensityMapBasisType {
	SPACE,
	NETWORK
}
