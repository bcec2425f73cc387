/*
 * Factory for the concrete mesh types. Each call returns a new, empty MMesh, MVertex or MEdge.
 */
package com.miremex.engine.internal.mesh.impl;

import com.miremex.engine.internal.mesh.IMMeshFactory;

public class MMeshFactory implements IMMeshFactory<MMesh, MVertex, MEdge> {

	@Override
	public MMesh createGraph() {
		return new MMesh();
	}

	@Override
	public MVertex createVertex() {
		return new MVertex();
	}

	@Override
	public MEdge createEdge() {
		return new MEdge();
	}

}
