/*
 * Keeps, for one edge of a triangulation, the set of triangles that contain it. addTriangle and
 * removeTriangle reject a null triangle and any triangle whose edge collection lacks this edge, so
 * the set only gains triangles that pass that check. getTriangles returns the live set, not a
 * copy, and dispose drops the edge and empties that same set.
 */
package com.miremex.engine.graph.algorithms.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.algorithms.triangulation.IEdgeTriangulationInfo;
import com.miremex.engine.graph.algorithms.triangulation.Triangle;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the triangles that contain one edge, in insertion order. The edge and the set are
 * transient and are written by MireMex's custom serialization.
 */
public class EdgeTriangulationInfoImpl implements IEdgeTriangulationInfo, Serializable {

    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private transient Edge edge;
    @MireMexCustomSerialization
    private transient Set<Triangle> triangles;

    public EdgeTriangulationInfoImpl(Edge edge) {
        this.edge = edge;
        // A LinkedHashSet ignores a triangle that is already present, so adding the same triangle
        // twice leaves one entry.
        this.triangles = new LinkedHashSet<Triangle>();
    }

    public Edge getEdge() {
        return edge;
    }

    @Override
    public Set<Triangle> getTriangles() {
        return triangles;
    }

    public void addTriangle(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }

        if (!triangle.getEdges().contains(edge)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        triangles.add(triangle);
    }

    public void removeTriangle(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }

        if (!triangle.getEdges().contains(edge)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        // Removing a triangle that passes the edge check but was never added leaves the set
        // unchanged and throws nothing.
        triangles.remove(triangle);
    }

    @Override
    public void dispose() {
        edge = null;
        triangles.clear();
    }

}
