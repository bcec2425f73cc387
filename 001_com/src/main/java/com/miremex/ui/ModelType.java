package com.miremex.ui;

/**
 * What the new agent wizard makes: the agent type alone, or also a population of it, or a single agent of it, in the
 * parent agent type.
 */
public enum ModelType {
	AGENT_TYPE_ONLY,
	POPULATION,
	SINGLE_AGENT
}
