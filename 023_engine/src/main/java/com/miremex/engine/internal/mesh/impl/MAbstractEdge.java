/*
 * A link between two mesh cells that stores the gate (the shared boundary segment), the portal
 * (the narrowed segment) and the gate's midpoint. Both setters order the two points by which side
 * of the line the source cell's centroid lies on.
 */
package com.miremex.engine.internal.mesh.impl;

import com.miremex.engine.internal.graph.impl.GAbstractEdge;
import com.miremex.engine.internal.mesh.IMEdge;
import com.miremex.engine.internal.mesh.MPoint;

import java.awt.geom.Line2D;

public abstract class MAbstractEdge<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>> extends GAbstractEdge<G, V, E> implements IMEdge<G, V, E>{

	private static final long serialVersionUID = 1L;

	protected MPoint gateLeft;

	protected MPoint gateRight;

	protected MPoint portalLeft;

	protected MPoint portalRight;

	/**
	 * Midpoint of the gate, recomputed by setGate and read by MAbstractVertex.updateCentroid.
	 */
	protected MPoint centroid;


	@Override
	public MPoint getGateLeft() {
		return gateLeft;
	}

	@Override
	public MPoint getGateRight() {
		return gateRight;
	}

	@Override
	public MPoint getPortalLeft() {
		return portalLeft;
	}

	@Override
	public MPoint getPortalRight() {
		return portalRight;
	}

	@Override
	public MPoint getCentroid() {
		return centroid;
	}

	/**
	 * The edge's source and its centroid must already be set, which is why addEdge links the edge
	 * in the graph first. If relativeCCW is greater than 0, p0 becomes the left point; a centroid
	 * lying exactly on the line swaps the points.
	 */
	protected void setGate(MPoint p0, MPoint p1){
		if (p0 == null)
		{
			throw new IllegalArgumentException("Argument 'p0' is null");
		}
		if (p1 == null)
		{
			throw new IllegalArgumentException("Argument 'p1' is null");
		}

		if (Line2D.relativeCCW(p0.getX(), p0.getY(), p1.getX(), p1.getY(), source.getCentroid().getX(), source.getCentroid().getY()) > 0)
		{
			gateLeft = p0;
			gateRight = p1;
		}
		else
		{
			gateLeft = p1;
			gateRight = p0;
		}
		centroid = new MPoint((gateLeft.x + gateRight.x) / 2, (gateLeft.y + gateRight.y) / 2);
	}

	/**
	 * Uses the same side test as setGate but leaves the centroid unchanged.
	 */
	protected void setPortal(MPoint p0, MPoint p1){
		if (p0 == null)
		{
			throw new IllegalArgumentException("Argument 'p0' is null");
		}
		if (p1 == null)
		{
			throw new IllegalArgumentException("Argument 'p1' is null");
		}

		if (Line2D.relativeCCW(p0.getX(), p0.getY(), p1.getX(), p1.getY(), source.getCentroid().getX(), source.getCentroid().getY()) > 0)
		{
			portalLeft = p0;
			portalRight = p1;
		}
		else
		{
			portalLeft = p1;
			portalRight = p0;
		}
	}
}
