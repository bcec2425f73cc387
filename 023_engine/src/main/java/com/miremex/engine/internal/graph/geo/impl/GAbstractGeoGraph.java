/*
 * Joins the general graph implementation to the planar graph contract without new state; vertex
 * and edge bookkeeping, identity matching and serialization come from GAbstractGraph.
 */
package com.miremex.engine.internal.graph.geo.impl;

import com.miremex.engine.internal.graph.geo.IGGeoGraph;
import com.miremex.engine.internal.graph.impl.GAbstractGraph;

/**
 * A graph whose vertices lie in the plane.
 */
public abstract class GAbstractGeoGraph<G extends GAbstractGeoGraph<G, V, E>, V extends GAbstractGeoVertex<G, V, E>, E extends GAbstractGeoEdge<G, V, E>>
    extends GAbstractGraph<G, V, E> implements IGGeoGraph<G, V, E> {

  private static final long serialVersionUID = 1L;
}
