package com.miremex.engine.internal.graph;

import java.util.List;
import java.util.Set;

/**
 * A graph of vertices joined by edges. An edge runs from its source to its target; callers that
 * need no direction use {@link IGEdge#getOpposite}.
 */
public interface IGGraph<G extends IGGraph<G, V, E>, V extends IGVertex<G, V, E>, E extends IGEdge<G, V, E>> {

  /**
   * Returns the vertices in the order they were added. Do not change the list returned.
   */
  List<V> getVertices();

  /**
   * Returns the edges in the order they were added. Do not change the set returned.
   */
  Set<E> getEdges();

  void addVertex(V vertex);

  /**
   * Removes the vertex together with every edge that touches it.
   */
  void removeVertex(V vertex);

  /**
   * Adds the edge from source to target; both vertices must already be in the graph.
   */
  void addEdge(E edge, V source, V target);

  void removeEdge(E edge);
}
