/*
 * Holds one triangle of a triangulation: its three edges, the three distinct vertices derived from
 * them, the neighbouring triangles that share an edge with it, and a cached circumcircle used for
 * point-in-circumcircle tests. set fills the edges and vertices and recomputes the circle, while
 * the owning triangulation adds and removes neighbour links through addTriangle and
 * removeTriangle. The lists are transient and marked for custom serialization, but the
 * circumcircle array is serialized normally.
 */
package com.miremex.engine.internal.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.triangulation.ITTriangle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A general implementation of {@link com.miremex.engine.internal.triangulation.ITTriangle} interface.
 * <p/>
 * User classes must do not extend this class because it intended for internal library purposes.
 * Internal library modules can use generic parameters for constrained type substituting using C++ - like arrow brackets.
 *
 * @param <G> triangulation type
 * @param <V> triangulation vertex type
 * @param <E> triangulation edge type
 * @param <T> triangulation triangle type
 *
 * @see TAbstractTriangulation
 * @see TTriangulation
 */
public class TAbstractTriangle<G extends TAbstractTriangulation<G, V, E, T>, V extends TAbstractVertex<G, V, E, T>,
    E extends TAbstractEdge<G, V, E, T>, T extends TAbstractTriangle<G, V, E, T>> implements ITTriangle<G, V, E, T>,
    Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Tolerance used both to treat two y coordinates as equal and to widen the squared-radius
     * bound in isCircumcircle.
     */
    private static final double epsilon = 0.001;

    @MireMexCustomSerialization
    private transient G triangulation;

    @MireMexCustomSerialization
    private transient List<V> vertices = new ArrayList<V>(3);

    @MireMexCustomSerialization
    private transient List<E> edges = new ArrayList<E>(3);

    @MireMexCustomSerialization
    private transient List<T> triangles = new ArrayList<T>(3);

    // circumcircle [x, y, radius ^ 2]
    private double[] circumcircle = new double[3];

    /**
     * Clears the neighbour list too, so neighbours must be linked again after each call. The
     * triangulation does this by calling set before linkTriangleNeighbours.
     */
    protected void set(E firstEdge, E secondEdge, E thirdEdge) {
        vertices.clear();
        edges.clear();
        triangles.clear();

        edges.add(firstEdge);
        edges.add(secondEdge);
        edges.add(thirdEdge);

        if (edges.size() != 3) {
            throw new RuntimeException("Cannot create triangle");
        }

        // Shadows the field. Vertex equality is by x and y coordinates, so two distinct vertices
        // at the same point count as one, and the size check below then throws.
        Set<V> vertices = new HashSet<V>();
        vertices.add(firstEdge.getSharedVertex(secondEdge));
        vertices.add(secondEdge.getSharedVertex(thirdEdge));
        vertices.add(thirdEdge.getSharedVertex(firstEdge));

        if (vertices.size() != 3) {
            throw new RuntimeException("Cannot create triangle");
        }
        // The list follows HashSet iteration order, so vertex indices 0 to 2 are not tied to the
        // order of the edges.
        this.vertices.addAll(vertices);

        computeCircumcircle();
    }

    /**
     * Finds the centre where the perpendicular bisectors of v1v2 and v2v3 cross. Each bisector
     * slope is -dx/dy of its chord, which has no value when a chord is horizontal, so the
     * horizontal cases take their own branches.
     */
    private void computeCircumcircle() {
        V v1 = vertices.get(0);
        V v2 = vertices.get(1);
        V v3 = vertices.get(2);

        // if these 3 vertices lie on one horizontal line - mark the circumcircle as undefined
        if (Math.abs(v1.getY() - v2.getY()) < epsilon) {
            if (Math.abs(v2.getY() - v3.getY()) < epsilon) {
                circumcircle[0] = 0;
                circumcircle[1] = 0;
                circumcircle[2] = -1;

                return;
            }
        }

        double x;
        double y;

        // compute circumcircle
        if (Math.abs(v2.getY() - v1.getY()) < epsilon) {
            double m2 = -(v3.getX() - v2.getX()) / (v3.getY() - v2.getY());
            double mx2 = 0.5 * (v2.getX() + v3.getX());
            double my2 = 0.5 * (v2.getY() + v3.getY());

            x = 0.5 * (v2.getX() + v1.getX());
            y = m2 * (x - mx2) + my2;
        } else if (Math.abs(v3.getY() - v2.getY()) < epsilon) {
            double m1 = -(v2.getX() - v1.getX()) / (v2.getY() - v1.getY());
            double mx1 = 0.5 * (v1.getX() + v2.getX());
            double my1 = 0.5 * (v1.getY() + v2.getY());

            x = 0.5 * (v3.getX() + v2.getX());
            y = m1 * (x - mx1) + my1;
        } else {
            double m1 = -(v2.getX() - v1.getX()) / (v2.getY() - v1.getY());
            double m2 = -(v3.getX() - v2.getX()) / (v3.getY() - v2.getY());
            double mx1 = 0.5 * (v1.getX() + v2.getX());
            double mx2 = 0.5 * (v2.getX() + v3.getX());
            double my1 = 0.5 * (v1.getY() + v2.getY());
            double my2 = 0.5 * (v2.getY() + v3.getY());

            x = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
            y = m1 * (x - mx1) + my1;
        }


        // Radius is measured to v2, which lies on the circle by construction.
        double dx = v2.getX() - x;
        double dy = v2.getY() - y;
        double rSqr = dx * dx + dy * dy;

        circumcircle[0] = x;
        circumcircle[1] = y;
        circumcircle[2] = rSqr;
    }

    public G getTriangulation() {
        return triangulation;
    }

    protected void setTriangulation(G triangulation) {
        this.triangulation = triangulation;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this triangle.
     */
    public List<V> getVertices() {
        return vertices;
    }

    public List<E> getEdges() {
        return edges;
    }

    public List<T> getTriangles() {
        return triangles;
    }

    /**
     * Returns a new list. retainAll compares by equals, so vertices match by coordinates.
     */
    public List<V> findAllSharedVertices(T triangle) {
        List<V> result = new ArrayList<V>(vertices);
        result.retainAll(triangle.getVertices());
        return result;
    }

    public List<E> findAllSharedEdges(T triangle) {
        List<E> result = new ArrayList<E>(edges);
        result.retainAll(triangle.getEdges());
        return result;
    }

    /**
     * Returns the first of this triangle's edges found in the other triangle, or null when none is
     * shared.
     */
    public E findSharedEdge(T triangle) {
        for (E edge : edges) {
            if (triangle.getEdges().contains(edge)) {
                return edge;
            }
        }

        return null;
    }

    /**
     * Compares endpoints by identity and returns the one vertex not on the edge, or null if every
     * vertex touches it.
     */
    public V getOppositeVertex(E edge) {
        if (!edges.contains(edge)) {
            throw new RuntimeException("Cannot found 'edge' in triangle");
        }

        for (V vertex : vertices) {
            if (edge.getSource() != vertex && edge.getTarget() != vertex) {
                return vertex;
            }
        }

        return null;
    }

    /**
     * Returns null when no linked neighbour shares the edge, as on the outer boundary.
     */
    public T getOppositeTriangle(E edge) {
        if (!edges.contains(edge)) {
            throw new RuntimeException("Cannot found 'edge' in triangle");
        }

        T result = null;

        for (T triangle : triangles) {
            if (triangle.getEdges().contains(edge)) {
                result = triangle;
                break;
            }
        }

        return result;
    }

    /**
     * Membership is checked with equals, but the edge match uses identity in either direction.
     * Returns null when no edge joins the two vertices.
     */
    public E findEdge(V sourceVertex, V targetVertex) {
        if (!vertices.contains(sourceVertex)) {
            throw new RuntimeException("Cannot found 'sourceVertex' in triangle");
        }
        if (!vertices.contains(targetVertex)) {
            throw new RuntimeException("Cannot found 'targetVertex' in triangle");
        }

        E result = null;

        for (E edge : edges) {
            V src = edge.getSource();
            V dst = edge.getTarget();
            if ((src == sourceVertex && dst == targetVertex) || (src == targetVertex && dst == sourceVertex)) {
                result = edge;
                break;
            }
        }

        return result;
    }

    /**
     * Requires at least one shared edge but does not check for duplicates, so linking the same
     * triangle twice adds it twice.
     */
    protected void addTriangle(T triangle) {
        List<E> sharedEdges = findAllSharedEdges(triangle);

        if (sharedEdges.isEmpty()) {
            throw new RuntimeException("Cannot found shared edge in 'triangle'");
        }

        triangles.add(triangle);
    }

    protected void removeTriangle(T triangle) {
        if (!triangles.contains(triangle)) {
            throw new RuntimeException("Cannot found 'triangle' in triangle");
        }
        triangles.remove(triangle);
    }

    /**
     * The point counts as inside when its squared distance is at most radius squared plus epsilon.
     * Example: with centre (1,1) and rSqr 2, the point (2,2) gives 2 <= 2.001, so points on the
     * circle count as inside.
     */
    public boolean isCircumcircle(double x, double y) {
        double dx = x - circumcircle[0];
        double dy = y - circumcircle[1];

        if (dx * dx + dy * dy <= circumcircle[2] + epsilon) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Vertices appear in stored list order, not in edge order.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Triangle {");

        for (int i = 0; i < getVertices().size(); i++) {
            if (i != 0) {
                buffer.append(", ");
            }
            buffer.append(getVertices().get(i));
        }

        buffer.append("}");

        return buffer.toString();
    }
}
