/*
 * Triangulation vertex: an IGGeoVertex that can also list its neighbouring triangles, and it
 * shares its type family with the edges and triangles.
 */
package com.miremex.engine.internal.triangulation;

import com.miremex.engine.internal.graph.geo.IGGeoVertex;

import java.util.List;

public interface ITVertex<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>> extends IGGeoVertex<G, V, E> {

    /**
     * Returns the list of neighbouring triangles.
     */
    List<T> getTriangles();

}
