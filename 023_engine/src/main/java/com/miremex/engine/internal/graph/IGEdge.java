package com.miremex.engine.internal.graph;

/**
 * A graph edge from its source vertex to its target vertex.
 */
public interface IGEdge<G extends IGGraph<G, V, E>, V extends IGVertex<G, V, E>, E extends IGEdge<G, V, E>> {

  G getGraph();

  V getSource();

  V getTarget();

  /**
   * Returns the other end of the edge, or null when the vertex is not an end of it.
   */
  V getOpposite(V vertex);

  /**
   * Returns the vertex this edge shares with the other one, or null when they share none.
   */
  V getSharedVertex(E edge);
}
