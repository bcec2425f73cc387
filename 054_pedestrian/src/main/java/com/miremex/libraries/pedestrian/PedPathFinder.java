/*
 * Builds one engine path finder over a navigation graph, with PedPathCost as its cost, and asks it
 * for channels between two points.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.mesh.pathfinding.MChannel;
import com.miremex.engine.internal.mesh.pathfinding.MPathFinder;

import java.io.Serializable;

final class PedPathFinder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final MPathFinder<NavigationGraph, PedVertex, MeshEdge> pathFinder;

    PedPathFinder(NavigationGraph g) {
        this.pathFinder = new MPathFinder<NavigationGraph, PedVertex, MeshEdge>(g, new PedPathCost());
    }

    final MChannel<NavigationGraph, PedVertex, MeshEdge> findChannel(double x0, double y0, double x1, double y1) {
		// The four coordinates pass through unchanged, together with a fixed true flag.
		return this.pathFinder.findChannel(x0, y0, x1, y1, true);
	}
}
