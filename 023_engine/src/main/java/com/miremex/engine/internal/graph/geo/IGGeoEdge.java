package com.miremex.engine.internal.graph.geo;

import com.miremex.engine.internal.graph.IGEdge;

/**
 * An edge between two vertices in the plane.
 */
public interface IGGeoEdge<G extends IGGeoGraph<G, V, E>, V extends IGGeoVertex<G, V, E>, E extends IGGeoEdge<G, V, E>>
    extends IGEdge<G, V, E> {
}
