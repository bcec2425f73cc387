/*
 * Keeps every edge touching the vertex in one list that only GAbstractGraph fills. The outgoing
 * and incoming lists are built on each call by filtering it on the identity of the edge's ends,
 * and are new lists the caller may change. A self-loop sits in the list once yet passes both
 * filters.
 */
package com.miremex.engine.internal.graph.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.graph.IGVertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A general implementation of {@link IGVertex}; the graph fills its edge list.
 */
public abstract class GAbstractVertex<G extends GAbstractGraph<G, V, E>, V extends GAbstractVertex<G, V, E>, E extends GAbstractEdge<G, V, E>>
    implements IGVertex<G, V, E>, Serializable {

  private static final long serialVersionUID = 1L;

  @MireMexCustomSerialization
  protected transient G graph;

  @MireMexCustomSerialization
  protected transient List<E> edges = new ArrayList<E>();

  @MireMexCustomSerialization
  protected transient List<E> unmodifiableEdges = Collections.unmodifiableList(edges);

  @Override
  public G getGraph() {
    return graph;
  }

  @Override
  public List<E> getEdges() {
    return unmodifiableEdges;
  }

  @Override
  public List<E> getOutcomingEdges() {
    List<E> result = new ArrayList<E>(edges.size());
    for (E edge : edges) {
      if (edge.source == this)
        result.add(edge);
    }
    return result;
  }

  @Override
  public List<E> getIncomingEdges() {
    List<E> result = new ArrayList<E>(edges.size());
    for (E edge : edges) {
      if (edge.target == this)
        result.add(edge);
    }
    return result;
  }

  @Override
  public E findEdge(V vertex) {
    // A forward edge returns at once; the first reverse edge is kept and returned only if no
    // forward edge turns up. Example: for A with edges B->A then A->B, findEdge(B) gives A->B.
    E reverse = null;
    for (E edge : edges) {
      if (edge.source == this && edge.target == vertex)
        return edge;
      if (reverse == null && edge.source == vertex && edge.target == this)
        reverse = edge;
    }
    return reverse;
  }

  @Override
  public List<E> findAllEdges(V vertex) {
    // Asked about this vertex itself, a self-loop matches once, since it is listed once.
    List<E> result = new ArrayList<E>(2);
    for (E edge : edges) {
      if ((edge.source == this && edge.target == vertex) || (edge.source == vertex && edge.target == this))
        result.add(edge);
    }
    return result;
  }
}
