/*
 * Extends a graph into a mesh with a point set: vertices come with a contour, edges with gate and
 * portal points, and vertices can be found by location.
 */
package com.miremex.engine.internal.mesh;

import com.miremex.engine.internal.graph.IGGraph;

import java.util.List;
import java.util.Set;

public interface IMMesh<
    G extends IMMesh<G, V, E>,
    V extends IMVertex<G, V, E>,
    E extends IMEdge<G, V, E>> extends IGGraph<G, V, E> {

  Set<MPoint> getPoints();

  void addPoint(MPoint p);

  void addVertex(V v, List<MPoint> contour);

  void addEdge(E e, V v1, V v2, MPoint gl, MPoint gr, MPoint pl, MPoint pr);

  V findVertex(MPoint p);

  V findVertex(double x, double y);
}
