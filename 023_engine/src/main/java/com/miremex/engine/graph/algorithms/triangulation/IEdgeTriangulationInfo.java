package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.IGraphNodeInfo;

import java.util.Set;

/**
 * The triangles (one or two) that have an edge as a side.
 */
public interface IEdgeTriangulationInfo extends IGraphNodeInfo {

    Set<Triangle> getTriangles();

    void addTriangle(Triangle triangle);

    void removeTriangle(Triangle triangle);
}
