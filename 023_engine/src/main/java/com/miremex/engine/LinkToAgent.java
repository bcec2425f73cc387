package com.miremex.engine;

/**
 * A link of the owner agent to at most one agent.
 */
public interface LinkToAgent<T extends Agent, A extends Agent> extends AbstractLinkToAgent<T, A> {

	void connectTo(T agent);

	boolean disconnect();

	T getConnectedAgent();

	boolean isConnected();

	/**
	 * Sends the message over the link; it is delivered as a separate event.
	 */
	void send(Object message);

	/**
	 * Delivers the message over the link at once.
	 */
	void deliver(Object message);
}
