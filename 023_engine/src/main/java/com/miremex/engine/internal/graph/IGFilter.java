package com.miremex.engine.internal.graph;

/**
 * Tells a search which vertices and edges it may pass.
 */
public interface IGFilter<G extends IGGraph<G, V, E>, V extends IGVertex<G, V, E>, E extends IGEdge<G, V, E>> {

  boolean accept(V vertex);

  boolean accept(E edge);
}
