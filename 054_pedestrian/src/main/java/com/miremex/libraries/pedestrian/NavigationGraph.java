package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MMeshGrid;

/**
 * Navigation mesh of a ground: its cells (PedVertex) and the crossings between them (MeshEdge).
 * Cells read the local density from the ground's density grid.
 */
final class NavigationGraph extends MAbstractMesh<NavigationGraph, PedVertex, MeshEdge> {

	private static final long serialVersionUID = 1L;

	private final PedGroundNavigationMesh_xjal navigationMesh;

	NavigationGraph(PedGroundNavigationMesh_xjal navigationMesh) {
		this.navigationMesh = navigationMesh;
	}

	@Override
	protected void initializeGrid() {
		this.grid = new MMeshGrid<>(this);
	}

	final PedGroundNavigationMesh_xjal getNavigationMesh() {
		return navigationMesh;
	}

	/** The grid of cells the mesh's vertices are found through; null until it is generated */
	final MMeshGrid<NavigationGraph, PedVertex, MeshEdge> getGrid() {
		return grid;
	}

	/** The ground's density grid */
	final PedGroundGridManager_xjal getDensityMap() {
		return navigationMesh.ground.gridManager_xjal;
	}
}
