package com.miremex.engine.internal.triangulation;

import com.miremex.engine.internal.graph.geo.IGGeoEdge;

import java.util.List;

/**
 * Self-referential type parameters let graph, vertex, edge and triangle methods return the
 * concrete types of one triangulation.
 */
public interface ITEdge<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>> extends IGGeoEdge<G, V, E> {
	/**
	 * Returns the list of triangles, associated with the edge.
	 * @return			the triangle list
	 */
	List<T> getTriangles();

	/**
	 * Checks whether this edge is a constraint.
	 *
	 * A constraint edge connects two vertices which must be connected by an edge,
	 * the condition of triangulation to be Delaunay triangulation is ignored.
	 */
	boolean isConstraint();
}
