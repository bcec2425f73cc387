/*
 * A mesh cell defined by a polygon contour, with a centroid and a connected-component id.
 * Containment is a point-in-polygon test on the contour.
 */
package com.miremex.engine.internal.mesh.impl;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.graph.impl.GAbstractVertex;
import com.miremex.engine.internal.mesh.IMVertex;
import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.MUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class MAbstractVertex<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>> extends GAbstractVertex<G, V, E> implements IMVertex<G, V, E>{

	private static final long serialVersionUID = 1L;

	/**
	 * 0 means not yet labelled by the mesh builder.
	 */
	protected int treeId = 0;

	protected MPoint centroid;

	@MireMexCustomSerialization
	protected transient List<MPoint> contour = new ArrayList<>(0);

	@Override
	public MPoint getCentroid() {
		return centroid;
	}

	@Override
	public List<MPoint> getContour(){
		return contour;
	}

	protected void setContour(List<MPoint> contour) {
		// Appends to any existing points rather than replacing them. The centroid becomes a new
		// object.
		this.contour.addAll(contour);
		this.centroid = MUtilities.getPolygonCentroid(contour);
	}

	/**
	 * Changes the existing centroid in place, so setContour must have run first. With exactly two
	 * outgoing edges, the centroid becomes the midpoint of the two gate midpoints; for example,
	 * (0,0) and (4,2) give (2,1).
	 */
	protected void updateCentroid() {
		if (getOutcomingEdges().size() == 2) {
			E edge1 = getOutcomingEdges().get(0);
			E edge2 = getOutcomingEdges().get(1);
			centroid.setX((edge2.getCentroid().x + edge1.getCentroid().x) / 2);
			centroid.setY((edge2.getCentroid().y + edge1.getCentroid().y) / 2);
		} else {
			MPoint c = MUtilities.getPolygonCentroid(contour);
			centroid.setX(c.x);
			centroid.setY(c.y);
		}
	}

	@Override
	public int getTreeId(){
		return treeId;
	}

	public void setTreeId(int id){
		treeId = id;
	}


	@Override
	public boolean contains(MPoint point){
		return contains(point.getX(), point.getY());
	}

	@Override
	public boolean contains(double x, double y){
		return MUtilities.isInPolygon(contour, x, y);
	}

}
