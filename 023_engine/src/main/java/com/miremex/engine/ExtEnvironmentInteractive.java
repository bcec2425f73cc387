/*
 * Declares what an environment agent offers its members: the set of agents with its size and
 * random picks, registering single agents or whole lists, delivering a message to all agents or to
 * one random one, periodic steps, and a network whose type and parameters (connections per agent,
 * neighbor link probability, scale-free m) can be set and then applied.
 */
package com.miremex.engine;

import java.util.Collection;

/**
 * Extension of an agent that is the environment of other agents: network and steps.
 */
public interface ExtEnvironmentInteractive extends AgentExtension {

	SpaceType getSpaceType();

	Collection<Agent> agents();

	/** Number of agents in the environment. */
	int size();

	Agent randomAgentInside();

	/**
	 * Draws at random from the agents other than the one given.
	 */
	Agent randomAgentExcept(Agent except);

	@MireMexInternalAPI
	void register_xjal(AgentList<?> agents);

	@MireMexInternalAPI
	void register_xjal(Agent agent);

	@MireMexInternalAPI
	void unregister_xjal(Agent agent);

	void deliverToAllAgentsInside(Object message);

	void deliverToRandomAgentInside(Object message);

	boolean areStepsEnabled();

	void enableSteps(double period);

	void disableSteps();

	NetworkType getNetworkType();

	@MireMexInternalAPI
	void setNetworkType_xjal(NetworkType networkType);

	void applyNetwork();

	void setNetworkUserDefined();

	void setNetworkRandom(double connectionsPerAgent);

	void setNetworkRingLattice(int connectionsPerAgent);

	void setNetworkSmallWorld(int connectionsPerAgent, double neighborLinkProbability);

	void setNetworkScaleFree(int m);

	double getNetworkConnectionsPerAgent();

	double getNetworkNeighborLinkProbability();

	int getNetworkScaleFreeM();

	@MireMexInternalAPI
	String toStringNetwork_xjal();

	@MireMexInternalAPI
	String toStringSpace_xjal();
}
