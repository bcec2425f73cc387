/*
 * Owns the vertex list and the edge set and keeps them in step with the links held by each vertex
 * and edge. addVertex and addEdge set the graph field that marks membership, and removal clears
 * it. A vertex or edge belongs to at most one graph, and adding it a second time throws. An edge
 * needs both ends already in the graph, so vertices are added first, and removing a vertex first
 * removes every edge that touches it.
 */
package com.miremex.engine.internal.graph.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.graph.IGGraph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A general implementation of {@link IGGraph}: vertices in a list, edges in an ordered set.
 * Vertices and edges are matched by identity.
 */
public abstract class GAbstractGraph<G extends GAbstractGraph<G, V, E>, V extends GAbstractVertex<G, V, E>, E extends GAbstractEdge<G, V, E>>
    implements IGGraph<G, V, E>, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Callers see these collections only through the read-only views below, which wrap the same
   * objects and so show every later change.
   */
  protected List<V> vertices = new ArrayList<V>();

  protected Set<E> edges = new LinkedHashSet<E>();

  @MireMexCustomSerialization
  protected transient List<V> unmodifiableVertices = Collections.unmodifiableList(vertices);

  @MireMexCustomSerialization
  protected transient Set<E> unmodifiableEdges = Collections.unmodifiableSet(edges);

  @Override
  public List<V> getVertices() {
    return unmodifiableVertices;
  }

  @Override
  public Set<E> getEdges() {
    return unmodifiableEdges;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void addVertex(V vertex) {
    if (vertex == null)
      throw new IllegalArgumentException("Argument 'vertex' is null");
    if (vertex.graph != null)
      throw new RuntimeException("'vertex' exists in graph");
    vertex.graph = (G) this;
    vertices.add(vertex);
  }

  @Override
  public void removeVertex(V vertex) {
    if (vertex.graph != this)
      throw new RuntimeException("Cannot found 'vertex' in graph");
    // Iterates over a copy because removeEdge shrinks vertex.edges; iterating the live list would
    // throw ConcurrentModificationException.
    for (E edge : new ArrayList<E>(vertex.edges)) {
      removeEdge(edge);
    }
    // Searches by identity rather than calling List.remove(Object), which matches by equals and
    // could drop a different vertex that is equal.
    for (int i = vertices.size() - 1; i >= 0; i--) {
      if (vertices.get(i) == vertex) {
        vertices.remove(i);
        break;
      }
    }
    vertex.graph = null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void addEdge(E edge, V source, V target) {
    if (edge == null)
      throw new IllegalArgumentException("Argument 'edge' is null");
    if (source == null || source.graph != this)
      throw new RuntimeException("Cannot found 'source' in graph");
    if (target == null || target.graph != this)
      throw new RuntimeException("Cannot found 'target' in graph");
    if (edge.graph != null)
      throw new RuntimeException("'edge' exists in graph");
    edge.graph = (G) this;
    edge.source = source;
    edge.target = target;
    source.edges.add(edge);
    // A self-loop (source == target) goes into the vertex's list once, so getEdges does not show
    // it twice.
    if (target != source)
      target.edges.add(edge);
    edges.add(edge);
  }

  /**
   * The edge keeps its source and target, so callers can still read them after removal.
   */
  @Override
  public void removeEdge(E edge) {
    if (!edges.remove(edge))
      throw new RuntimeException("Cannot found 'edge' in graph");
    edge.source.edges.remove(edge);
    edge.target.edges.remove(edge);
    edge.graph = null;
  }
}
