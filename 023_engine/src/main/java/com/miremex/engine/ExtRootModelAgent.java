package com.miremex.engine;

/**
 * Extension of the root agent of a model.
 */
public interface ExtRootModelAgent extends AgentExtension {

	AgentList<Agent> getDefaultPopulation();

	void addDestroyListener(AgentDestroyListener listener);

	void removeDestroyListener(AgentDestroyListener listener);

	<T> T getCustomObject(Object requestor);

	<T> T setCustomObject(Object requestor, T object);
}
