/*
 * Ties the planar edge contract to the general edge implementation and adds nothing of its own;
 * the ends, the graph link and serialization come from GAbstractEdge.
 */
package com.miremex.engine.internal.graph.geo.impl;

import com.miremex.engine.internal.graph.geo.IGGeoEdge;
import com.miremex.engine.internal.graph.impl.GAbstractEdge;

/**
 * An edge between two vertices in the plane.
 */
public abstract class GAbstractGeoEdge<G extends GAbstractGeoGraph<G, V, E>, V extends GAbstractGeoVertex<G, V, E>, E extends GAbstractGeoEdge<G, V, E>>
    extends GAbstractEdge<G, V, E> implements IGGeoEdge<G, V, E> {

  private static final long serialVersionUID = 1L;
}
