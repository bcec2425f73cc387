package com.miremex.engine.graph.algorithms;

/**
 * The kinds of info the graph algorithms attach to vertices and edges, each under its own name.
 */
public enum GraphNodeInfos {
	Geometry,
	Triangulation;

	public String getName() {
		return name();
	}
}
