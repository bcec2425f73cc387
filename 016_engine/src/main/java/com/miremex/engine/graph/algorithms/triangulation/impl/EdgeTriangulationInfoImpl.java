/*
 * Keeps, for one edge, the triangles that contain it, in insertion order. Adding or removing a
 * triangle is checked first: a null triangle, or one whose edges do not include this edge, is
 * rejected with IllegalArgumentException, so the set only ever holds triangles built on this edge.
 * Both fields are transient, so default Java serialization skips them and they carry the custom
 * serialization annotation instead.
 */
package com.miremex.engine.graph.algorithms.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.algorithms.triangulation.IEdgeTriangulationInfo;
import com.miremex.engine.graph.algorithms.triangulation.Triangle;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class EdgeTriangulationInfoImpl implements IEdgeTriangulationInfo, Serializable {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private transient Edge edge;
    @MireMexCustomSerialization
    private transient Set<Triangle> triangles;

    public EdgeTriangulationInfoImpl(Edge edge) {
        this.edge = edge;
        this.triangles = new LinkedHashSet<>();
    }

    public Edge getEdge() {
        return this.edge;
    }

    @Override
    public Set<Triangle> getTriangles() {
        return this.triangles;
    }

    public void addTriangle(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }
        if (!triangle.getEdges().contains(this.edge)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        // A triangle added twice is stored once, because the backing set ignores duplicates.
        this.triangles.add(triangle);
    }

    public void removeTriangle(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }
        if (!triangle.getEdges().contains(this.edge)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        // Removing a triangle that was never added passes the checks and leaves the set unchanged.
        this.triangles.remove(triangle);
    }

    @Override
    public void dispose() {
        // The set is cleared rather than nulled, so getTriangles still returns an empty set after
        // dispose.
        this.edge = null;
        this.triangles.clear();
    }
}
