package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;

/**
 * Crossing between two cells of the navigation mesh. Its portal is a pathway across the gate,
 * aimed at the gate narrowed by the obstacle offset.
 */
final class MeshEdge extends MAbstractEdge<NavigationGraph, PedVertex, MeshEdge> {

	private static final long serialVersionUID = 1L;

	private PedPathwayLocation portal;

	/** Called once the gate and portal points are in model units */
	final void initPortalBounds() {
		PedGround_xjal ground = getGraph().getNavigationMesh().ground;
		portal = new PedPathwayLocation(ground, line(gateLeft, gateRight), line(portalLeft, portalRight));
	}

	private static PedLine line(MPoint p0, MPoint p1) {
		return new PedLine(p0.getX(), p0.getY(), p1.getX(), p1.getY());
	}

	final PedPathwayLocation getPortal() {
		return portal;
	}
}
