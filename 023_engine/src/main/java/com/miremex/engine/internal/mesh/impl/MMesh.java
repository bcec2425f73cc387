/*
 * Concrete mesh whose initializer creates a grid over this mesh.
 */
package com.miremex.engine.internal.mesh.impl;

public class MMesh extends MAbstractMesh<MMesh, MVertex, MEdge> {

	private static final long serialVersionUID = 1L;

	@Override
	protected void initializeGrid() {
		this.grid = new MMeshGrid<>(this);
	}
}
