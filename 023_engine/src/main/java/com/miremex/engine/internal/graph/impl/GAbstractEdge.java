/*
 * Holds an edge's graph and its two ends, which only GAbstractGraph.addEdge sets; removeEdge
 * clears the graph but leaves the ends. getOpposite and getSharedVertex compare vertices by
 * identity (==), never by equals.
 */
package com.miremex.engine.internal.graph.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.graph.IGEdge;

import java.io.Serializable;

/**
 * A general implementation of {@link IGEdge}; the graph sets its ends.
 */
public abstract class GAbstractEdge<G extends GAbstractGraph<G, V, E>, V extends GAbstractVertex<G, V, E>, E extends GAbstractEdge<G, V, E>>
    implements IGEdge<G, V, E>, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * All three links are transient, so default Java serialization writes none of them.
   */
  @MireMexCustomSerialization
  protected transient G graph;

  @MireMexCustomSerialization
  protected transient V source;

  @MireMexCustomSerialization
  protected transient V target;

  @Override
  public G getGraph() {
    return graph;
  }

  @Override
  public V getSource() {
    return source;
  }

  @Override
  public V getTarget() {
    return target;
  }

  @Override
  public V getOpposite(V vertex) {
    if (vertex == source)
      return target;
    if (vertex == target)
      return source;
    return null;
  }

  @Override
  public V getSharedVertex(E edge) {
    // The source is tested first, so two edges that share both ends report this edge's source;
    // e.g. A->B asked about B->A gives A.
    if (source == edge.source || source == edge.target)
      return source;
    if (target == edge.source || target == edge.target)
      return target;
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " {" + source + " -> " + target + "}";
  }
}
