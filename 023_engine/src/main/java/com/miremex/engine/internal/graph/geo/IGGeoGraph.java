package com.miremex.engine.internal.graph.geo;

import com.miremex.engine.internal.graph.IGGraph;

/**
 * A graph whose vertices lie in the plane.
 */
public interface IGGeoGraph<G extends IGGeoGraph<G, V, E>, V extends IGGeoVertex<G, V, E>, E extends IGGeoEdge<G, V, E>>
    extends IGGraph<G, V, E> {
}
