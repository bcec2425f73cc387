/*
 * Declares a link from an owner agent to many agents: connecting and disconnecting, reading the
 * connected agents as a list, by index or at random, and sending or delivering messages to one,
 * all or a random connected agent.
 */
package com.miremex.engine;

import java.util.List;

/**
 * A link of the owner agent to any number of agents.
 */
public interface LinkToAgentCollection<T extends Agent, A extends Agent> extends AbstractLinkToAgent<T, A> {

	boolean connectTo(T agent);

	/**
	 * Takes any Agent rather than T, so agents of a wider type can be disconnected or tested.
	 */
	boolean disconnectFrom(Agent agent);

	void disconnectFromAll();

	boolean isConnectedTo(Agent agent);

	List<T> getConnections();

	int getConnectionsNumber();

	int size();

	T getConnectedAgent(int index);

	T getRandomConnectedAgent();

	void send(Object message, T agent);

	void deliver(Object message, T agent);

	void sendToAllConnected(Object message);

	void sendToRandomConnected(Object message);

	void deliverToAllConnected(Object message);

	void deliverToRandomConnected(Object message);
}
