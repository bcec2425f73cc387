package com.miremex.engine.internal.mesh.pathfinding.astar;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

import java.util.Map;

/**
 * MAStar stores the G result as the vertex's total cost and orders its queue by G. H is requested
 * only on a vertex's first discovery.
 */
public interface IMAStarCosts <G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>> {
	/**
	 * G cost of moving from the previous vertex to the next one through the given edge.
	 * @param prevVertex vertex from which you came
	 * @param vertex vertex to which you want to go
	 * @param gateEdge edge through which you want to go
	 * @param point source point of the search
	 * @param gCosts previous G costs
	 * @param cameFrom previous came froms
	 * @return g cost
	 */
	public abstract double getEdgeGCost(V prevVertex, V vertex, E gateEdge, MPoint point, Map<V, Double> gCosts, Map<V, E> cameFrom);

	/**
	 * H cost expresses the heuristic estimate of the remaining way.
	 * @param prevVertex vertex from which you came
	 * @param vertex vertex to which you want to go
	 * @param gEdge edge through which you want to go
	 * @param point target point of the search
	 * @param hCosts previous H costs
	 * @param cameFrom previous came froms
	 * @return h cost
	 */
	public abstract double getVertexHCost(V prevVertex, V vertex, E gEdge, MPoint point, Map<V, Double> hCosts, Map<V, E> cameFrom);
}
