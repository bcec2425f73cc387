/*
 * Checks a finished triangulation and throws a RuntimeException at the first problem it finds,
 * checking all edges before any triangle. An edge fails if both of its ends are the same vertex
 * object, or if its source finds other than exactly one edge to its target. A triangle fails if
 * its first three vertices lie on one line, or if looking up triangles by those vertices returns
 * other than exactly one.
 */
package com.miremex.engine.internal.triangulation.rc;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.triangulation.ITEdge;
import com.miremex.engine.internal.triangulation.ITTriangle;
import com.miremex.engine.internal.triangulation.ITTriangulation;
import com.miremex.engine.internal.triangulation.ITVertex;

import java.util.Collection;

public class TDelaunayValidator<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>> {

  private G triangulation;

  public TDelaunayValidator(G triangulation) {
    this.triangulation = triangulation;
  }

  public void validate() {
    checkEdges();
    checkTriangles();
  }

  private void checkEdges() {
    for (E edge : triangulation.getEdges()) {
      V v1 = edge.getSource();
      V v2 = edge.getTarget();
      // This is a reference comparison, so two distinct vertex objects at the same coordinates
      // pass this check.
      if (v1 == v2) {
        throw new RuntimeException("Triangulation: Illegal " + edge.toString());
      }
      Collection<E> connectedEdges = v1.findAllEdges(v2);
      if (connectedEdges.size() != 1) {
        throw new RuntimeException("Triangulation: Duplicate " + edge.toString());
      }
    }

  }

  private void checkTriangles() {
    for (T triangle : triangulation.getTriangles()) {
      V v1 = triangle.getVertices().get(0);
      V v2 = triangle.getVertices().get(1);
      V v3 = triangle.getVertices().get(2);
      if (isPointOnTheLine(v1, v2, v3)) {
        throw new RuntimeException("Triangulation: Illegal " + triangle.toString());
      }
      final Collection<T> trianglesCollection = triangulation.findTriangles(v1, v2, v3);
      // A count of zero also fails here, and the message still reports it as a duplicate.
      if (trianglesCollection.size() != 1) {
        throw new RuntimeException("Triangulation: Duplicate " + triangle.toString());
      }
    }
  }

  protected boolean isPointOnTheLine(V vertex, V vertex2, V vertex3) {
    return Utilities.isPointOnTheSameLine(vertex.getX(), vertex.getY(),
      vertex2.getX(), vertex2.getY(),
      vertex3.getX(), vertex3.getY());
  }

}
