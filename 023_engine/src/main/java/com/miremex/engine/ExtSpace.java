package com.miremex.engine;

/**
 * Extension of an agent that holds a space with the agents animated in it.
 */
public interface ExtSpace extends AgentExtension {

	void setupSpace(AbstractShapeGISMap gisMap);

	AbstractShapeGISMap getGISMap();

	void addAgent(Agent agent);

	void removeAgent(Agent agent);

	void addMovingAgent(AgentMovement movement);

	boolean removeMovingAgent(AgentMovement movement);
}
