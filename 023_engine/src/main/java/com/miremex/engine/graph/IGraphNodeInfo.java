package com.miremex.engine.graph;

/**
 * A piece of data attached to a vertex or an edge under a name (see {@link AbstractGraphNode}).
 */
public interface IGraphNodeInfo {

	/**
	 * Releases what the info holds; called when its node is disposed.
	 */
	void dispose();
}
