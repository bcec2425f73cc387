/*
 * Network mover whose path data is always a fresh ContinuousShortestPathData. All other movement
 * behaviour comes from AbstractNetworkMover, and createPathData delegates to resetLogState, which
 * allocates a new, empty instance on every call rather than reusing one.
 */
package com.miremex.engine;

import com.miremex.engine.markup.ContinuousShortestPathData;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.ShortestPathData;

/**
 * Movement class for agent in networks.
 * 
 */
@SuppressWarnings("unchecked")
class ContinuousNetworkMover extends AbstractNetworkMover
{
	private static final long serialVersionUID = -7723075984882297034L;

	
	ContinuousNetworkMover(AgentMovement other) {
		super(other);
	}
	ContinuousNetworkMover(AgentMovementExtension other) {
		super(other);
	}
	
	ShortestPathData<Node, Path> resetLogState() {
		return new ContinuousShortestPathData();
	}

	@Override
	IPathData createPathData()
	{
		return resetLogState();
	}
}
