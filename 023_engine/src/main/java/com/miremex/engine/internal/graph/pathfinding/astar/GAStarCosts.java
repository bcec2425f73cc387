/*
 * Supplies the A* costs: the cost of crossing an edge, and an estimate between two vertices.
 */
package com.miremex.engine.internal.graph.pathfinding.astar;

import com.miremex.engine.internal.graph.IGEdge;
import com.miremex.engine.internal.graph.IGGraph;
import com.miremex.engine.internal.graph.IGVertex;

/**
 * Cost functions for the A* pathfinding algorithm.
 */
public interface GAStarCosts<G extends IGGraph<G, V, E>, V extends IGVertex<G, V, E>, E extends IGEdge<G, V, E>> {

  /**
   * forward is true when crossing toward the edge's target.
   */
  double getEdgeGCost(E e, boolean forward);

  double getVertexHCost(V s, V t);
}
