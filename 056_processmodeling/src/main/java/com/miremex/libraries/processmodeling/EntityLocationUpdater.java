package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

/**
 * A block that places the agents it keeps in the animation.
 */
@MireMexInternalAPI
public interface EntityLocationUpdater
{
	/**
	 * Moves the agents to their places; returns whether the block took care of them.
	 */
	boolean updateCoordinates(Agent movedAgent, boolean includingRouteEntities);
}
