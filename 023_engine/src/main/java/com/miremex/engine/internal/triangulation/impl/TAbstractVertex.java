package com.miremex.engine.internal.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.graph.geo.impl.GAbstractGeoVertex;
import com.miremex.engine.internal.triangulation.ITVertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A general implementation of {@link com.miremex.engine.internal.triangulation.ITVertex} interface.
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
public class TAbstractVertex<G extends TAbstractTriangulation<G, V, E, T>, V extends TAbstractVertex<G, V, E, T>,
    E extends TAbstractEdge<G, V, E, T>, T extends TAbstractTriangle<G, V, E, T>>
    extends GAbstractGeoVertex<G, V, E> implements ITVertex<G, V, E, T>
{
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    protected transient List<T> triangles = new ArrayList<T>();

    /**
     * This view wraps the list instance above and must be rebuilt together with it.
     */
    @MireMexCustomSerialization
    protected transient List<T> unmodifiableTriangles = Collections.unmodifiableList(triangles);

    public List<T> getTriangles() {
        return unmodifiableTriangles;
    }

    /**
     * Accepts only a triangle whose vertices contain this one by coordinates. Duplicates are not
     * checked.
     */
    protected void addTriangle(T triangle) {
        if (!triangle.getVertices().contains(this)) {
            throw new RuntimeException("Cannot found vertex in 'triangle'");
        }
        triangles.add(triangle);
    }

    protected void removeTriangle(T triangle) {
        if (!triangle.getVertices().contains(this)) {
            throw new RuntimeException("Cannot found vertex in 'triangle'");
        }
        triangles.remove(triangle);
    }

    /**
     * True if any incident edge is a constraint; false when the vertex has no edges.
     */
    public boolean isConstraint() {
        for (E edge : edges) {
            if (edge.isConstraint()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derived from the same coordinates that equals compares. Multiplying the y bits by 31 keeps
     * (1,2) and (2,1) from simply cancelling to the same value.
     */
    public int hashCode() {
        long bits = Double.doubleToLongBits(x);
        bits ^= Double.doubleToLongBits(y) * 31;
        return (((int) bits) ^ ((int) (bits >> 32)));
    }

    /**
     * Vertices are equal when their coordinates match exactly, whatever their type or graph.
     * contains, retainAll and HashSet therefore treat coincident vertices as one.
     */
    public boolean equals(Object obj) {
        if (obj instanceof TAbstractVertex<?, ?, ?, ?>) {
            TAbstractVertex vertex = (TAbstractVertex) obj;
            if (vertex.getX() == x && vertex.getY() == y) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
