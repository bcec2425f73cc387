package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.IGraphNodeInfo;

import java.util.Set;

/**
 * The triangles that have a vertex as a corner.
 */
public interface IVertexTriangulationInfo extends IGraphNodeInfo {

    Set<Triangle> getTriangles();

    void addTriangle(Triangle triangle);

    void removeTriangle(Triangle triangle);
}
