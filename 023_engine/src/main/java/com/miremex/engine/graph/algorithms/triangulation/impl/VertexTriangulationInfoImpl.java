/*
 * Keeps, for one vertex of a triangulation, the set of triangles that use it. The constructor
 * refuses a null vertex, and addTriangle and removeTriangle refuse a null triangle and any
 * triangle whose vertex collection lacks this vertex. getTriangles returns the live set, so
 * callers observe later adds, removes and the clear done by dispose.
 */
package com.miremex.engine.graph.algorithms.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.triangulation.IVertexTriangulationInfo;
import com.miremex.engine.graph.algorithms.triangulation.Triangle;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the triangles that share one vertex, in insertion order. The fields are protected,
 * transient and written by MireMex's custom serialization.
 */
public class VertexTriangulationInfoImpl implements IVertexTriangulationInfo, Serializable {
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    protected transient Vertex vertex;
    @MireMexCustomSerialization
    protected transient Set<Triangle> triangles;

    public VertexTriangulationInfoImpl(Vertex vertex) {
        if (vertex == null) {
            throw new IllegalArgumentException("Argument 'vertex' is null");
        }

        this.vertex = vertex;
        // Duplicate adds collapse to one entry because the set tracks membership, not counts.
        this.triangles = new LinkedHashSet<Triangle>();
    }

    public Vertex getVertex() {
        return vertex;
    }

    @Override
    public Set<Triangle> getTriangles() {
        return triangles;
    }

    public void addTriangle(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }

        // Membership is decided by Triangle.getVertices().contains, so it follows the vertices'
        // own equality.
        if (!triangle.getVertices().contains(vertex)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        triangles.add(triangle);
    }

    public void removeTriangle(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }

        if (!triangle.getVertices().contains(vertex)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }
        triangles.remove(triangle);
    }

    @Override
    public void dispose() {
        vertex = null;
        // The set is cleared rather than set to null, so getTriangles still returns an empty set
        // after dispose.
        triangles.clear();
    }

}
