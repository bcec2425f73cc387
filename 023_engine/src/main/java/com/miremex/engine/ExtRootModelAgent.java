package com.miremex.engine;

/**
 * Extension of the root agent of a model.
 */
public interface ExtRootModelAgent extends AgentExtension {

	AgentList<Agent> getDefaultPopulation();

	void addDestroyListener(AgentDestroyListener listener);

	void removeDestroyListener(AgentDestroyListener listener);

	<T> T getCustomObject(Object requestor);

	/**
	 * The object kept for the requestor; the first call stores the one the initializer makes.
	 */
	<T> T getCustomObject(Object requestor, java.util.function.Supplier<?> initializer);

	<T> T setCustomObject(Object requestor, T object);
}
