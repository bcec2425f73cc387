package com.miremex.engine.internal.graph;

/**
 * Creates new, unlinked graph, vertex and edge instances; the graph's addVertex and addEdge join them.
 */
public interface IGGraphFactory<G extends IGGraph<G, V, E>, V extends IGVertex<G, V, E>, E extends IGEdge<G, V, E>> {

  G createGraph();

  V createVertex();

  E createEdge();
}
