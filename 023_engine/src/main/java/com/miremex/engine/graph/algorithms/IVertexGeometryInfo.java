package com.miremex.engine.graph.algorithms;

import com.miremex.engine.graph.IGraphNodeInfo;

/**
 * The position of a vertex in the plane.
 */
public interface IVertexGeometryInfo extends IGraphNodeInfo {

	double getX();

	double getY();
}
