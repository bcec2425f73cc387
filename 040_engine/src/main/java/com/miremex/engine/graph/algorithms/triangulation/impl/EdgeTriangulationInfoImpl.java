package com.miremex.engine.graph.algorithms.triangulation.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.algorithms.triangulation.IEdgeTriangulationInfo;
import com.miremex.engine.graph.algorithms.triangulation.Triangle;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records the triangles that share one edge, in insertion order. A triangle is accepted only if
 * its own edges contain this edge.
 */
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

        // This check keeps every stored triangle on this edge. A triangle without the edge throws
        // here instead of being ignored.
        if (!triangle.getEdges().contains(this.edge)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }

        this.triangles.add(triangle);
    }

    public void removeTriangle(Triangle triangle) {
        if (triangle == null) {
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }

        // Removal applies the same rule. Removing a triangle that lacks this edge throws, while
        // removing an absent one that has the edge does nothing.
        if (!triangle.getEdges().contains(this.edge)) {
            throw new IllegalArgumentException("Incorrect 'triangle' state");
        }

        this.triangles.remove(triangle);
    }

    @Override
    public void dispose() {
        this.edge = null;
        // The set is emptied but the same instance is kept, so earlier results of getTriangles()
        // also become empty.
        this.triangles.clear();
    }
}
