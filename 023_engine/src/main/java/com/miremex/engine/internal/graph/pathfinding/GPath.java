/*
 * Holds a path through a graph as an ordered vertex list plus the edge between each consecutive
 * pair, with the first and last vertex as source and target. The public constructor copies the
 * vertices and looks up edges with findEdge. inverse builds a reversed copy, and dispose empties
 * this path in place.
 */
package com.miremex.engine.internal.graph.pathfinding;

import com.miremex.engine.internal.graph.IGEdge;
import com.miremex.engine.internal.graph.IGGraph;
import com.miremex.engine.internal.graph.IGVertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GPath<
    G extends IGGraph<G, V, E>,
    V extends IGVertex<G, V, E>,
    E extends IGEdge<G, V, E>> implements Serializable {

  private static final long serialVersionUID = 1L;

  private G graph;
  private V sourceVertex;
  private V targetVertex;
  private List<V> vertices;
  private List<E> edges;

  private GPath(G graph) {
    if (graph == null)
      throw new IllegalArgumentException("Argument 'graph' is null");
    this.graph = graph;
    this.edges = new ArrayList<>();
    this.vertices = new ArrayList<>();
  }

  public GPath(G graph, List<V> vertices) {
    this(graph);
    populate(vertices);
  }

  /**
   * A null list leaves the path empty with null endpoints. An empty list does the same, but still
   * runs the edge lookup.
   */
  private void populate(List<V> vertices) {
    if (vertices == null)
      return;

    this.vertices.addAll(vertices);
    this.edges.addAll(getPathEdges(vertices));
    if (vertices.isEmpty())
      return;

    this.sourceVertex = vertices.get(0);
    this.targetVertex = vertices.get(vertices.size() - 1);
  }

  /**
   * Yields one edge per consecutive pair, so [a,b,c] gives findEdge(a,b) then findEdge(b,c); fewer
   * than two vertices give an empty list.
   */
  public List<E> getPathEdges(List<V> vertices) {
    LinkedList<E> result = new LinkedList<>();
    if (vertices == null)
      return result;

    Iterator<V> vi1 = vertices.iterator();
    Iterator<V> vi2 = vertices.iterator();
    if (!vi2.hasNext())
      return result;
    // second iterator runs one vertex ahead of the first
    vi2.next();

    while (vi2.hasNext()) {
      result.add(vi1.next().findEdge(vi2.next()));
    }
    return result;
  }

  public G getGraph() {
    return graph;
  }

  public V getSourceVertex() {
    return sourceVertex;
  }

  public V getTargetVertex() {
    return targetVertex;
  }

  public List<V> getVertices() {
    return vertices;
  }

  public List<E> getEdges() {
    return edges;
  }

  /**
   * Reverses copies of both lists and swaps the endpoints, reusing the edges instead of looking
   * them up again.
   */
  public GPath<G, V, E> inverse() {
    LinkedList<V> vertices = new LinkedList<V>(this.vertices);
    Collections.reverse(vertices);
    LinkedList<E> edges = new LinkedList<E>(this.edges);
    Collections.reverse(edges);

    GPath<G, V, E> result = new GPath<>(graph);
    result.vertices = vertices;
    result.edges = edges;
    result.sourceVertex = this.targetVertex;
    result.targetVertex = this.sourceVertex;
    return result;
  }

  /**
   * Also empties the lists that getVertices and getEdges handed out, since those are these same
   * lists.
   */
  public void dispose() {
    this.graph = null;
    this.sourceVertex = null;
    this.targetVertex = null;
    this.vertices.clear();
    this.edges.clear();
  }
}
