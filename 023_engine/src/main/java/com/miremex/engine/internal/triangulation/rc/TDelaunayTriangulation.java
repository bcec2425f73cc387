package com.miremex.engine.internal.triangulation.rc;

import com.miremex.engine.internal.triangulation.ITEdge;
import com.miremex.engine.internal.triangulation.ITTriangle;
import com.miremex.engine.internal.triangulation.ITTriangulation;
import com.miremex.engine.internal.triangulation.ITTriangulationFactory;
import com.miremex.engine.internal.triangulation.ITVertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TDelaunayTriangulation<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>>
    extends TAbstractTriangulator<G, V, E, T> {

  private static final boolean ENABLED = true;
  private static final double TOLERANCE = 0.001;

  public TDelaunayTriangulation(G triangulation, ITTriangulationFactory<G, V, E, T> factory) {
    super(triangulation, factory);
  }

  public List<V> triangulate() {

    clearTriangulation();
    List<V> superTriangle = addSuperTriangle();
    insertVertices(superTriangle);

    validateResult();

    return superTriangle;
  }

  private void clearTriangulation() {
    List<T> triangles = new ArrayList<T>(triangulation.getTriangles());
    for (T triangle : triangles) {
      triangulation.removeTriangle(triangle);
    }

    List<E> edges = new ArrayList<E>(triangulation.getEdges());
    for (E edge : edges) {
      if (edge.getSource().equals(edge.getTarget())) {
        triangulation.removeEdge(edge);
      }
      if (!edge.isConstraint()) {
        triangulation.removeEdge(edge);
      }
    }

  }

  private void insertVertices(List<V> exclude) {
    List<V> vertices = triangulation.getVertices();
    for (V vertex : vertices) {
      if (exclude.contains(vertex)) {
        continue;
      }
      insertVertex(vertex);
    }
  }

  private void insertVertex(V vertex) {
    Set<E> edges = new LinkedHashSet<E>();
    Set<E> skippedEdges = new LinkedHashSet<E>();
    Set<T> circumcircleTriangles = new LinkedHashSet<T>();
    List<List<V>> newTriangleVertices = new LinkedList<List<V>>(); // 3 vertices ~ 1 new triangle.

    Collection<T> trianglesCollection = triangulation.getTriangles();
    Set<T> foundTriangles = findInCircumcircleTriangles(trianglesCollection, vertex);

    for (T circumcircleTriangle : foundTriangles) {
      // collect a list of triangles to be removed and a list of edges that cannot be removed
      circumcircleTriangles.add(circumcircleTriangle);
      edges.addAll(circumcircleTriangle.getEdges());
      List<T> neighbors = circumcircleTriangle.getTriangles();
      for (T neighbor : neighbors) {
        if (foundTriangles.contains(neighbor)) {
          E edge = circumcircleTriangle.findSharedEdge(neighbor);
          skippedEdges.add(edge);
        }
      }
    }
    edges.removeAll(skippedEdges);

    for (E edge : edges) {
      List<V> thisTriangleVertices = new ArrayList<V>(3);
      thisTriangleVertices.add(vertex);
      thisTriangleVertices.add(edge.getSource());
      thisTriangleVertices.add(edge.getTarget());
      newTriangleVertices.add(thisTriangleVertices);
    }

    replaceTriangles(circumcircleTriangles, skippedEdges, newTriangleVertices);
  }

  /**
   * Removes the triangles <b>markedForRemoval</b> and the non-constraint edges from <b>markedForSkipping</b>, then creates new
   * triangles from the vertex triples in <b>newTriangleVertices</b>.
   *
   * @param markedForRemoval
   * @param markedForSkipping
   * @param newTriangleVertices
   */
  private void replaceTriangles(Collection<T> markedForRemoval,
                                Collection<E> markedForSkipping,
                                Collection<List<V>> newTriangleVertices) {

    // remove what should be removed:
    for (T triangle : markedForRemoval) {
      triangulation.removeTriangle(triangle);
    }
    for (E edge : markedForSkipping) {
      if (edge.isConstraint()) {
        continue;
      }
      triangulation.removeEdge(edge);
    }
    // create new triangles from the given vertex triples:
    for (List<V> trianglePoints : newTriangleVertices) {
      V vertex1 = trianglePoints.get(0);
      V vertex2 = trianglePoints.get(1);
      V vertex3 = trianglePoints.get(2);
      addTriangle(vertex1, vertex2, vertex3);
    }
  }

  /**
   * For point set P = { p1, p2, ...., pn }:
   * <ol>
   * <li>find the bounding box of all points</li>
   * <li>take the larger side of this box</li>
   * <li>add a triangle around the box center that encloses all points</li>
   * </ol>
   *
   * @return vertices of the super triangle
   */
  private List<V> addSuperTriangle() {
    Iterator<V> iterator = triangulation.getVertices().iterator();
    V v = iterator.next();
    double minX = v.getX();
    double minY = v.getY();
    double maxX = minX;
    double maxY = minY;
    while (iterator.hasNext()) {
      v = iterator.next();
      double x = v.getX();
      double y = v.getY();
      if (x < minX) {
        minX = x;
      }
      if (x > maxX) {
        maxX = x;
      }
      if (y < minY) {
        minY = y;
      }
      if (y > maxY) {
        maxY = y;
      }
    }

    double width = maxX - minX;
    double height = maxY - minY;

    double size;
    if (width > height) {
      size = width;
    } else {
      size = height;
    }
    double centerX = (maxX + minX) * 0.5;
    double centerY = (maxY + minY) * 0.5;

    // Create super-triangle:
    V v1 = addVertex(centerX - 2 * size, centerY - size);
    V v2 = addVertex(centerX, centerY + 2 * size);
    V v3 = addVertex(centerX + 2 * size, centerY - size);
    addTriangle(v1, v2, v3);

    List<V> result = new ArrayList<V>();
    result.add(v1);
    result.add(v2);
    result.add(v3);
    return result;
  }

  public Set<T> findInCircumcircleTriangles(Collection<? extends T> trianglesCollection, V vertex) {
    // vertices are inserted one by one
    // to the point v from the current vertex array to form
    // a valid triangulation of this set plus the point v.
    // We collect a list of triangles whose circumcircles include this point.

    Set<T> circumcircleTriangles = new LinkedHashSet<T>();
    double x = vertex.getX();
    double y = vertex.getY();
    for (T triangle : trianglesCollection) {
      if (triangle.isCircumcircle(x, y)) {
        circumcircleTriangles.add(triangle);
      }
    }
    return circumcircleTriangles;
  }

  private void validateResult() {
    TDelaunayValidator<G, V, E, T> validator = new TDelaunayValidator<>(triangulation);
    validator.validate();
  }
}
