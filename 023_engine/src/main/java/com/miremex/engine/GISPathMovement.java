/*
 * Moves an agent by shortest path over a GIS network of GISNode and GISRoute elements, with
 * routing and position updates inherited from ShortestPathMovement. This class only supplies
 * GISShortestPathData as its path data.
 */
package com.miremex.engine;

import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISRoute;
import com.miremex.engine.markup.GISShortestPathData;
import com.miremex.engine.markup.ShortestPathData;

final class GISPathMovement extends ShortestPathMovement<GISNode, GISRoute> {

    private static final long serialVersionUID = 6226981800188199527L;

    GISPathMovement(AgentMovement movement2) {
        super(movement2);
    }

    GISPathMovement(AbstractMovingExtension agent) {
        super(agent);
    }

    private static ShortestPathData<GISNode, GISRoute> newShortestPathData() {
        return new GISShortestPathData();
    }

    @Override
    final IPathData createPathData() {
        // Each call returns a fresh, empty GISShortestPathData.
        return newShortestPathData();
    }

}
