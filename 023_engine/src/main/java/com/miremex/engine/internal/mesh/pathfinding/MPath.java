/*
 * Holds the result of one path search: the mesh, the source and target points, the channel of
 * polygons and edges crossed, and the waypoints placed along it. The constructor stores the given
 * references as they are, and the getters return those same objects. Changes made later to the
 * passed channel or waypoint list therefore show up through this path.
 */
package com.miremex.engine.internal.mesh.pathfinding;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

import java.io.Serializable;
import java.util.List;

/**
 * A path is a sequence of waypoints leading from the source point to the target point through a channel.
 */
public class MPath<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>>
	implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private G mesh;
	
	private MPoint source;
	private MPoint target;
	private MChannel<G, V, E> channel;
	
	private List<MWaypoint<G, V, E>> waypoints;
	
	/**Initializes new path*/
	public MPath(G mesh, MPoint source, MPoint target, MChannel<G, V, E> channel, List<MWaypoint<G, V, E>> waypoints) {
		this.mesh = mesh;
		this.source = source;
		this.target = target;
		this.channel = channel;
		this.waypoints = waypoints;
	}
	
	
	public G getMesh() {
		return mesh;
	}
	
	public MPoint getSource() {
		return source;
	}
	
	public MPoint getTarget() {
		return target;
	}
	
	public MChannel<G, V, E> getChannel() {
		return channel;
	}
	
	public List<MWaypoint<G, V, E>> getWaypoints() {
		return waypoints;
	}
}
