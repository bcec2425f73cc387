/*
 * Supplies distance-based costs for the A* search. The g cost adds up the distances between the
 * centroids of consecutive gate edges, on top of the g score of the previous vertex. The h cost is
 * the distance from the current gate edge's centroid to the target point.
 */
package com.miremex.engine.internal.mesh.pathfinding.astar;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.MUtilities;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

import java.util.Map;

public class MAStarCosts<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>>
	implements IMAStarCosts<G, V, E>
{

	@Override
	public double getEdgeGCost(V prevVertex, V vertex, E gateEdge, MPoint point, Map<V, Double> gCosts, Map<V, E> cameFrom) {
		E prevGateEdge = cameFrom.get(prevVertex);
		// The first step leaves the source vertex, which has no gate in cameFrom, so its cost is
		// measured from the source point instead.
		if (prevGateEdge == null) {
			return MUtilities.getDistance(point, gateEdge.getCentroid());
		} else {
			return MUtilities.getDistance(prevGateEdge.getCentroid(), gateEdge.getCentroid()) + gCosts.get(prevVertex);
		}
	}

	@Override
	public double getVertexHCost(V prevVertex, V vertex, E gEdge, MPoint point, Map<V, Double> hCosts, Map<V, E> cameFrom) {
		return MUtilities.getDistance(gEdge.getCentroid(), point);
	}

}
