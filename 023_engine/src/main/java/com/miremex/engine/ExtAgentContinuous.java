package com.miremex.engine;

/**
 * Extension of an agent in continuous space.
 */
public interface ExtAgentContinuous extends ExtAgentWithSpatialMetrics, ExtWithSpaceType {

	double distanceToSq(Agent target);
}
