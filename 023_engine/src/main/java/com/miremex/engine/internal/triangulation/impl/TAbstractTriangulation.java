/*
 * Extends a geographic graph with a set of triangles and a set of constraint edges. A triangle is
 * built only from edges already in the graph: addTriangle attaches the triangle to this
 * triangulation, sets its edges, then links it into the triangle lists of its edges, vertices and
 * neighbours, and removeTriangle undoes those links. Removing a vertex or edge first removes each
 * triangle that touches it. The constraint set is kept in step with each edge's constraint flag.
 */
package com.miremex.engine.internal.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.graph.geo.impl.GAbstractGeoGraph;
import com.miremex.engine.internal.triangulation.ITTriangulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A general implementation of {@link com.miremex.engine.internal.triangulation.ITTriangulation} interface.
 * <p/>
 * User classes must do not extend this class because it intended for internal library purposes.
 * Internal library modules can use generic parameters for constrained type substituting using C++ - like arrow brackets.
 *
 * @param <G> triangulation type
 * @param <V> triangulation vertex type
 * @param <E> triangulation edge type
 * @param <T> triangulation triangle type
 *
 * @see TTriangulation
 * @see TAbstractEdge
 * @see TAbstractVertex
 * @see TAbstractTriangle
 */
public class TAbstractTriangulation<G extends TAbstractTriangulation<G, V, E, T>, V extends TAbstractVertex<G, V, E, T>,
    E extends TAbstractEdge<G, V, E, T>, T extends TAbstractTriangle<G, V, E, T>>
    extends GAbstractGeoGraph<G, V, E> implements ITTriangulation<G, V, E, T>
{
    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashSet keeps iteration in insertion order.
     */
    protected Set<T> triangles = new LinkedHashSet<T>();

    protected Set<E> constraints = new LinkedHashSet<E>();

    /**
     * Views over the live sets, so they show later changes. Being transient, they are not written
     * by default serialization.
     */
    @MireMexCustomSerialization
    protected transient Set<T> unmodifiableTriangles = Collections.unmodifiableSet(triangles);

    @MireMexCustomSerialization
    protected transient Set<E> unmodifiableConstraints = Collections.unmodifiableSet(constraints);

    public Set<T> getTriangles() {
        return unmodifiableTriangles;
    }

    public Set<E> getConstraints() {
        return unmodifiableConstraints;
    }

    /**
     * The edge must already be in the graph. The edge's flag and the constraints set are updated
     * together so they agree.
     */
    public void setConstraint(E edge, boolean constraint) {
        if (!getEdges().contains(edge)) {
            throw new RuntimeException("Cannot found 'edge' in triangulation");
        }

        edge.setConstraint(constraint);

        if (constraint) {
            constraints.add(edge);
        } else {
            constraints.remove(edge);
        }
    }

    /**
     * Rejects a second edge between vertices already joined. An edge flagged as a constraint
     * before it is added goes into the constraints set.
     */
    public void addEdge(E edge, V source, V target) {
        E e = source.findEdge(target);

        if (e != null) {
            throw new RuntimeException("'edge' exists in triangulation");
        }

        super.addEdge(edge, source, target);

        if (edge.isConstraint()) {
            constraints.add(edge);
        }
    }

    /**
     * setTriangulation and set run before linking because linking reads the edges and vertices
     * that set fills. The triangle joins the set last, so if set throws, nothing has been added or
     * linked.
     */
    @SuppressWarnings("unchecked")
    public void addTriangle(T triangle, E edge1, E edge2, E edge3) {
        if (!getEdges().contains(edge1)) {
            throw new RuntimeException("Cannot found 'edge1' in triangulation");
        }
        if (!getEdges().contains(edge2)) {
            throw new RuntimeException("Cannot found 'edge2' in triangulation");
        }
        if (!getEdges().contains(edge3)) {
            throw new RuntimeException("Cannot found 'edge3' in triangulation");
        }

        triangle.setTriangulation((G) this);
        triangle.set(edge1, edge2, edge3);

        linkTriangleNeighbours(triangle);
        triangles.add(triangle);
    }

    /**
     * Links are undone before removal so no edge, vertex or neighbour still refers to the
     * triangle.
     */
    public void removeTriangle(T triangle) {
        if (!triangles.contains(triangle)) {
            throw new RuntimeException("Cannot found 'triangle' in triangulation");
        }
        unlinkTriangleNeighbours(triangle);
        triangles.remove(triangle);
    }

    public void removeVertex(V vertex) {
        if (!getVertices().contains(vertex)) {
            throw new RuntimeException("Cannot found 'vertex' in triangulation");
        }

        // Copies the list, because removeTriangle shrinks the vertex's list while the loop runs
        // over it.
        List<T> toRemove = new ArrayList<T>(vertex.getTriangles());
        for (T element : toRemove) {
            removeTriangle(element);
        }

        super.removeVertex(vertex);
    }

    public void removeEdge(E edge) {
        if (!getEdges().contains(edge)) {
            throw new RuntimeException("Cannot found 'edge' in triangulation");
        }

        // Copied for the same reason as in removeVertex. The constraint entry is dropped before
        // the graph removes the edge.
        List<T> toRemove = new ArrayList<T>(edge.getTriangles());
        for (T element : toRemove) {
            removeTriangle(element);
        }

        constraints.remove(edge);

        super.removeEdge(edge);
    }

    /**
     * Returns a new list of the triangles that appear in all three edges' triangle lists.
     */
    public List<T> findTriangles(E firstEdge, E secondEdge, E thirdEdge) {
        List<T> result = new ArrayList<T>(4);
        result.addAll(firstEdge.getTriangles());
        result.retainAll(secondEdge.getTriangles());
        result.retainAll(thirdEdge.getTriangles());

        return result;
    }

    /**
     * Returns a new list of the triangles that appear in all three vertices' triangle lists.
     */
    public List<T> findTriangles(V firstVertex, V secondVertex, V thirdVertex) {
        List<T> result = new ArrayList<T>(4);
        result.addAll(firstVertex.getTriangles());
        result.retainAll(secondVertex.getTriangles());
        result.retainAll(thirdVertex.getTriangles());

        return result;
    }

    private void addTriangleToVertex(V vertex, T triangle) {
        vertex.addTriangle(triangle);
    }


    private void linkTriangleNeighbours(T triangle) {
        for (E edge : triangle.getEdges()) {
            addTriangleToEdge(edge, triangle);
        }
        for (V vertex : triangle.getVertices()) {
            addTriangleToVertex(vertex, triangle);
        }
    }

    /**
     * Links each triangle already on the edge with the new one in both directions, then registers
     * the new one on the edge. Example: an edge holding A, given B, ends with A and B as
     * neighbours and the edge holding [A, B].
     */
    private void addTriangleToEdge(E edge, T triangle) {
        for (T t : edge.getTriangles()) {
            if (triangle == t) {
                continue;
            }
            t.addTriangle(triangle);
            triangle.addTriangle(t);
        }
        edge.addTriangle(triangle);
    }

    private void removeTriangleFromVertex(V vertex, T triangle) {
        vertex.removeTriangle(triangle);
    }

    /**
     * Edges are unlinked first, then vertices, in the same order used for linking.
     */
    private void unlinkTriangleNeighbours(T triangle) {
        for (E edge : triangle.getEdges()) {
            removeTriangleFromEdge(edge, triangle);
        }
        for (V vertex : triangle.getVertices()) {
            removeTriangleFromVertex(vertex, triangle);
        }
    }

    /**
     * The edge still lists the triangle during the loop, so the identity check skips the triangle
     * itself.
     */
    private void removeTriangleFromEdge(E edge, T triangle) {
        for (T t : edge.getTriangles()) {
            if (t == triangle) {
                continue;
            }
            t.removeTriangle(triangle);
            triangle.removeTriangle(t);
        }
        edge.removeTriangle(triangle);
    }
}
