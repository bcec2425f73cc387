package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.pathfinding.astar.MAStarCosts;

import java.util.Map;

/**
 * Path costs on the navigation mesh: the way across a cell counts longer the more crowded the
 * cell is (times its speed factor, from 1 to 2.5 by the local density).
 */
final class PedPathCost extends MAStarCosts<NavigationGraph, PedVertex, MeshEdge> {

	@Override
	public double getEdgeGCost(PedVertex prevVertex, PedVertex vertex, MeshEdge gateEdge, MPoint point, Map<PedVertex, Double> gCosts, Map<PedVertex, MeshEdge> cameFrom) {
		double g = super.getEdgeGCost(prevVertex, vertex, gateEdge, point, gCosts, cameFrom);
		double prevG = cameFrom.get(prevVertex) == null ? 0 : gCosts.get(prevVertex);
		// the density is read again once per model time
		double time = prevVertex.getGraph().getNavigationMesh().time();
		return prevG + (g - prevG) * prevVertex.getSpeedFactor(time);
	}
}
