package com.miremex.engine.internal.graph;

import java.util.List;

/**
 * A graph vertex that knows its edges, both those that leave it and those that come in.
 */
public interface IGVertex<G extends IGGraph<G, V, E>, V extends IGVertex<G, V, E>, E extends IGEdge<G, V, E>> {

  G getGraph();

  /**
   * All edges touching this vertex, outcoming and incoming.
   */
  List<E> getEdges();

  /**
   * The edges whose source is this vertex.
   */
  List<E> getOutcomingEdges();

  /**
   * The edges whose target is this vertex.
   */
  List<E> getIncomingEdges();

  /**
   * Returns the edge from this vertex to the given one or, when there is none, the edge from the
   * given vertex to this one; null when they are not joined.
   */
  E findEdge(V vertex);

  /**
   * Returns every edge joining this vertex and the given one, in either direction.
   */
  List<E> findAllEdges(V vertex);
}
