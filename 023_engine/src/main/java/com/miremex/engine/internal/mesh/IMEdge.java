/*
 * Adds mesh geometry to a graph edge: left and right gate points, left and right portal points,
 * and a centroid.
 */
package com.miremex.engine.internal.mesh;

import com.miremex.engine.internal.graph.IGEdge;

public interface IMEdge<
    G extends IMMesh<G, V, E>,
    V extends IMVertex<G, V, E>,
    E extends IMEdge<G, V, E>> extends IGEdge<G, V, E> {

  MPoint getGateLeft();

  MPoint getGateRight();

  MPoint getPortalLeft();

  MPoint getPortalRight();

  MPoint getCentroid();
}
