package com.miremex.engine.graph.algorithms;

import com.miremex.engine.graph.IGraphNodeInfo;

/**
 * The geometry info of an edge; the edge's shape is the segment between its vertices.
 */
public interface IEdgeGeometryInfo extends IGraphNodeInfo {
}
