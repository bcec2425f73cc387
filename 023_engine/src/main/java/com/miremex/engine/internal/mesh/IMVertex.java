/*
 * Adds polygon geometry to a graph vertex: a contour, its centroid, a tree id, and point
 * containment tests by MPoint or by coordinates.
 */
package com.miremex.engine.internal.mesh;

import com.miremex.engine.internal.graph.IGVertex;

import java.util.List;

public interface IMVertex<
    G extends IMMesh<G, V, E>,
    V extends IMVertex<G, V, E>,
    E extends IMEdge<G, V, E>> extends IGVertex<G, V, E> {

  int getTreeId();

  MPoint getCentroid();

  List<MPoint> getContour();

  boolean contains(MPoint p);

  boolean contains(double x, double y);
}
