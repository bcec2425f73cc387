package com.miremex.engine;

/**
 * An extension of an agent: optional behaviour attached to the agent on demand (see
 * {@link Agent#ext(Class)}). The extensions of an agent form a list ordered by priority.
 */
public interface AgentExtension {

	Agent getAgent();

	/**
	 * Returns true if this extension implements the given extension interface.
	 */
	@MireMexInternalAPI
	boolean supportsInterface_xjal(Class<?> extensionInterface);

	/**
	 * Called when the agent is destroyed.
	 */
	@MireMexInternalAPI
	void onDestroy();

	@MireMexInternalAPI
	AgentExtension next_xjal();

	@MireMexInternalAPI
	void setNext_xjal(AgentExtension next);

	/**
	 * Extensions of higher priority come first in the agent's list.
	 */
	@MireMexInternalAPI
	int priority();

	/**
	 * Called when another extension is removed from the agent.
	 */
	@MireMexInternalAPI
	void onExtensionRemoved(AgentExtension extension);
}
