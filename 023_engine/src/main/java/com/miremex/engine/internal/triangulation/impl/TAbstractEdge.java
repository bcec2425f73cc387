package com.miremex.engine.internal.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.graph.geo.impl.GAbstractGeoEdge;
import com.miremex.engine.internal.triangulation.ITEdge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A general implementation of {@link com.miremex.engine.internal.triangulation.ITEdge} interface.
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
public class TAbstractEdge<G extends TAbstractTriangulation<G, V, E, T>, V extends TAbstractVertex<G, V, E, T>,
    E extends TAbstractEdge<G, V, E, T>, T extends TAbstractTriangle<G, V, E, T>>
    extends GAbstractGeoEdge<G, V, E> implements ITEdge<G, V, E, T>
{
    private static final long serialVersionUID = 1L;

    protected boolean constraint = false;

    @MireMexCustomSerialization
    protected transient List<T> triangles = new ArrayList<T>();

    /**
     * This view wraps the list instance above. Replacing `triangles` without rebuilding the view
     * leaves getTriangles() returning the old list.
     */
    @MireMexCustomSerialization
    protected transient List<T> unmodifiableTriangles = Collections.unmodifiableList(triangles);

    public List<T> getTriangles() {
        return unmodifiableTriangles;
    }

    public boolean isConstraint() {
        return constraint;
    }

    protected void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    /**
     * Accepts only a triangle that already lists this edge. Duplicates are not checked, so adding
     * the same triangle twice lists it twice.
     */
    protected void addTriangle(T triangle) {
        if (!triangle.getEdges().contains(this)) {
            throw new RuntimeException("Cannot found edge in 'triangle'");
        }
        triangles.add(triangle);
    }

    /**
     * List.remove drops only the first occurrence.
     */
    protected void removeTriangle(T triangle) {
        if (!triangle.getEdges().contains(this)) {
            throw new RuntimeException("Cannot found edge in 'triangle'");
        }
        triangles.remove(triangle);
    }
}
