package com.miremex.engine.internal.triangulation;

import java.util.List;

/**
 * Vertex and edge lists hold three entries each. Two distinct triangles share at most one edge and
 * two vertices, so findSharedEdge suffices unless a triangle is compared with itself.
 */
public interface ITTriangle<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>> {

    /**
     * Returns the three vertices of the triangle.
     * @return			triangle vertices
     */
    List<V> getVertices();

    /**
     * Returns three parent edges
     */
    List<E> getEdges();

    List<T> getTriangles();

    /**
     * Returns all shared vertices between two triangles.
     */
    List<V> findAllSharedVertices(T otherTriangle);

    /**
     * Returns all shared edges between two triangles.
     */
    List<E> findAllSharedEdges(T otherTriangle);

    /**
     * Returns triangle shared edge.
     */
    E findSharedEdge(T otherTriangle);

    /**
     * Returns the triangle on the other side of the given edge.
     */
    T getOppositeTriangle(E edge);

    /**
     * Returns triangle opposite vertex.
     */
    V getOppositeVertex(E edge);

    /**
     * Finds edge which connects two vertices in the triangle. Null, if no such edge found.
     */
    E findEdge(V firstVertex, V secondVertex);

    /**
     * Returns true, if the given point is inside the triangle circumcircle, false otherwise.
     */
    boolean isCircumcircle(double x, double y);

}
