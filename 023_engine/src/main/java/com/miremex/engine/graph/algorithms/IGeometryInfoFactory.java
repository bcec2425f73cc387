package com.miremex.engine.graph.algorithms;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;

import java.util.Map;

/**
 * Creates the geometry infos of vertices and edges from named attributes (a vertex takes "X" and "Y").
 */
public interface IGeometryInfoFactory {

	IVertexGeometryInfo createVertexInfo(Vertex vertex, Map<String, Object> attributes);

	IEdgeGeometryInfo createEdgeInfo(Edge edge, Map<String, Object> attributes);
}
