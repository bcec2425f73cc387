/*
 * Implementations get the node and its named attributes and return the info that the node keeps
 * for triangulation.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;

import java.util.Map;

/**
 * Creates the triangulation infos of vertices and edges.
 */
public interface ITriangulationInfoFactory {

    IVertexTriangulationInfo createVertexInfo(Vertex vertex, Map<String, Object> attributes);

    IEdgeTriangulationInfo createEdgeInfo(Edge edge, Map<String, Object> attributes);
}
