package com.miremex.engine.internal.mesh.pathfinding;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

import java.io.Serializable;

/**
 * Single waypoint holding its vertex, a logical "gate" (edge)
 * and the point of the path.
 */
public class MWaypoint<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>>
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected V vertex;
	protected E gate;
	protected MPoint point;

	/**
	 * Initializes a new waypoint
	 * @param vertex
	 * @param gate
	 * @param point
	 */
	public MWaypoint(V vertex, E gate, MPoint point) {
		this.vertex = vertex;
		this.gate = gate;
		this.point = point;
	}
	
	public V getVertex() {
		return vertex;
	}
	
	public E getGate() {
		return gate;
	}
	
	public MPoint getPoint() {
		return point;
	}
	
}
