/*
 * Declares how an agent in an environment works with other agents. It keeps a connection list that
 * can be read whole, by index or at random, and it sends or delivers messages to one recipient or
 * by a MessageDeliveryType, with receive for incoming ones. The _xjal members let engine code
 * change connections and the environment directly.
 */
package com.miremex.engine;

import java.util.List;

/**
 * Extension of an agent that takes part in an environment: connections and messages.
 */
public interface ExtAgentInteractive extends ExtAnimationParams {

	SpaceType getSpaceType();

	Agent getEnvironment();

	@MireMexInternalAPI
	void setEnvironment_xjal(Agent environment);

	String agentInfo();

	/**
	 * connectTo and disconnectFrom report their outcome as a boolean.
	 */
	boolean connectTo(Agent target);

	boolean disconnectFrom(Agent target);

	void disconnectFromAll();

	boolean isConnectedTo(Agent target);

	<T extends Agent> List<T> getConnections();

	int getConnectionsNumber();

	Agent getConnectedAgent(int index);

	Agent getRandomConnectedAgent();

	@MireMexInternalAPI
	void addConnection_xjal(Agent agent);

	@MireMexInternalAPI
	void removeConnection_xjal(Agent agent);

	@MireMexInternalAPI
	void restoreConnections_xjal(List<?> restored);

	@MireMexInternalAPI
	void copyToAndDestroyOnSpaceTypeChange_xjal(ExtAgentInteractive target);

	void send(Object message, Agent recipient);

	void send(Object message, MessageDeliveryType deliveryType);

	void deliver(Object message, Agent recipient);

	void deliver(Object message, MessageDeliveryType deliveryType);

	void receive(Object message);
}
