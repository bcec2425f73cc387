/*
 * Graph factory for a triangulation that can also create triangle objects of the same vertex, edge
 * and triangle family.
 */
package com.miremex.engine.internal.triangulation;

import com.miremex.engine.internal.graph.IGGraphFactory;

public interface ITTriangulationFactory<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>> extends IGGraphFactory<G, V, E> {

	T createTriangle();

}
