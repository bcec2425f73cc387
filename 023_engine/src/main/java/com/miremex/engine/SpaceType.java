package com.miremex.engine;

/**
 * Type of the space an environment provides to its agents, with the extension interfaces of
 * the environment and of its agents.
 */
public enum SpaceType {

	SPACE_UNDEFINED(ExtEnvironmentInteractive.class, ExtAgentInteractive.class),
	SPACE_CONTINUOUS(ExtEnvironmentContinuous.class, ExtAgentContinuous.class),
	SPACE_DISCRETE(ExtEnvironmentDiscrete.class, ExtAgentDiscrete.class),
	SPACE_GIS(ExtEnvironmentGIS.class, ExtAgentGIS.class);

	private final Class<? extends ExtEnvironmentInteractive> environmentExtClass;
	private final Class<? extends ExtAgentInteractive> agentExtClass;

	SpaceType(Class<? extends ExtEnvironmentInteractive> environmentExtClass, Class<? extends ExtAgentInteractive> agentExtClass) {
		this.environmentExtClass = environmentExtClass;
		this.agentExtClass = agentExtClass;
	}

	public Class<? extends ExtEnvironmentInteractive> getEnvironmentExtClass() {
		return environmentExtClass;
	}

	public Class<? extends ExtAgentInteractive> getAgentExtClass() {
		return agentExtClass;
	}

	/**
	 * The name as written in models, e.g. "SPACE_GIS".
	 */
	public String formatName() {
		return name();
	}
}
