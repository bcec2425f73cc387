package com.miremex.engine.internal.triangulation;

import com.miremex.engine.internal.graph.geo.IGGeoGraph;

import java.util.List;
import java.util.Set;

/**
 * Extends the geo graph with a triangle set and a constraint flag per edge.
 */
public interface ITTriangulation<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>> extends IGGeoGraph<G, V, E> {

    /**
     * Returns all triangles belonging to graph. Do not change collection returned.
     */
    Set<T> getTriangles();

    /**
     * Returns all constraint edges in graph.
     */
    Set<E> getConstraints();

    /**
     * Sets boolean mark to edge if it is constraint.
     */
    void setConstraint(E edge, boolean value);

    /**
     * Adds the given triangle bounded by the given edges.
     */
    void addTriangle(T triangle, E first, E second, E third);

    void removeTriangle(T triangle);

    /**
     * Both overloads return a list rather than one triangle, so callers must handle no match and
     * several.
     */
    List<T> findTriangles(E first, E second, E third);
    List<T> findTriangles(V first, V second, V third);

}
