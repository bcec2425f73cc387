/*
 * Moves an agent by shortest path over a network of Node and Path markup elements, with routing
 * and position updates inherited from ShortestPathMovement. The only behavior this class adds is
 * choosing ContinuousShortestPathData as its path data.
 */
package com.miremex.engine;

import com.miremex.engine.markup.ContinuousShortestPathData;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.ShortestPathData;

final class ContinuousPathMovement extends ShortestPathMovement<Node, Path> {

    private static final long serialVersionUID = -7723075984882297034L;

    ContinuousPathMovement(AgentMovement movement2) {
        super(movement2);
    }

    ContinuousPathMovement(AbstractMovingExtension agent) {
        super(agent);
    }

    private static ShortestPathData<Node, Path> newShortestPathData() {
        return new ContinuousShortestPathData();
    }

    /**
     * Each call builds a new, empty ContinuousShortestPathData through the private factory, so no
     * route state is shared between path data objects.
     */
    @Override
    final IPathData createPathData() {
        return newShortestPathData();
    }

}
