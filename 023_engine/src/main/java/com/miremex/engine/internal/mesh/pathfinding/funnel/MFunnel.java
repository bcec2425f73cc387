package com.miremex.engine.internal.mesh.pathfinding.funnel;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;
import com.miremex.engine.internal.mesh.pathfinding.MChannel;
import com.miremex.engine.internal.mesh.pathfinding.MWaypoint;

import java.util.ArrayList;
import java.util.List;

/*
 * Builds a list of waypoints through a channel of edges, from the source point to the target point.
 */
public class MFunnel<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>> {
	private static final double EPSILON = 0.0001;

	protected  MPoint source;
	protected  MPoint target;
	protected  MChannel<G,V,E> channel;

	public MFunnel(MChannel<G,V,E> channel, MPoint source, MPoint target) {
		this.source = source;
		this.target = target;
		this.channel = channel;
	}

	public MChannel<G, V, E> getChannel() {
		return channel;
	}
	
	public MPoint getSource() {
		return source;
	}

	public MPoint getTarget() {
		return target;
	}
	
	// one waypoint at the centroid of each channel edge
	public List<MWaypoint<G, V, E>> stringPull2(){
		List<MWaypoint<G, V, E>> path = new ArrayList<>(channel.edgeSize());
		
		for(int i = 0; i < channel.edgeSize(); i++){
			V v = channel.getVertex(i + 1);
			E edge = channel.getEdge(i);
			MWaypoint<G, V, E> waypoint = new MWaypoint<G, V, E>(v, edge, edge.getCentroid());
			path.add(waypoint);
		}

		return path;
	}


	// code, which uses simple funnel algorithm
	public List<MWaypoint<G, V, E>> stringPull() {
		List<MWaypoint<G, V, E>> path = new ArrayList<>(channel.edgeSize());
		MPoint portalApex =  source;
		MPoint portalLeft =  source;
		MPoint portalRight =  source;
		int apexIndex = 0;
		int leftIndex = 0;
		int rightIndex = 0;
		MPoint portal_left_candidate = null;
		MPoint portal_right_candidate = null;
		for (int i = 0; i < channel.edgeSize() + 1;) {
			MPoint left = null, right = null;
			if (i == channel.edgeSize()) {
				left = target;
				right = target;
			} else {
				E edge = channel.getEdge(i);
				left = edge.getPortalLeft();
				right = edge.getPortalRight();
			}
			
			// skip portals that touch the apex
			if (portalApex == left || portalApex == right) {
				// Portals are compared by reference, so only a portal that shares the apex's own
				// point object is skipped, and the funnel is left as it was.
				i++;
				continue;
			}
			

			// Update left vertex.
			if (crossProduct(portalApex, portalLeft, right) <= 0.0) {
				// Portal i's right point replaces portalLeft when the funnel has collapsed onto
				// its apex, or when the point stays on the positive side of apex->portalRight.
				// Otherwise it has crossed portalRight, and portalRight becomes the next corner,
				// stored with vertex rightIndex + 1 and edge rightIndex, the same pairing
				// stringPull2 uses.
				if (isWithinEpsilon(portalApex, portalLeft) || crossProduct(portalApex, portalRight, right) > 0.0) {
					// the target is reached
					if (i == channel.edgeSize()) {
						// Reaching the target portal (i == edgeSize()) returns without adding a
						// waypoint for the target itself.
						return path;
					}
					// Tighten the funnel.
					portalLeft = right;
					leftIndex = i;
				} else {
					// Right over left, insert right to path and restart scan from portal
					// right point.
					path.add(new MWaypoint<>(channel.getVertex(rightIndex + 1), channel.getEdge(rightIndex), portalRight));


					portalApex = portalRight;
					apexIndex = rightIndex;
					portalLeft = portalApex;
					portalRight = portalApex;
					leftIndex = rightIndex;
					rightIndex = rightIndex;
					// The scan restarts at the portal after the new apex, because earlier portals
					// lie behind the path already built.
					i = apexIndex + 1;
					// Restart
					continue;
				}
			}

			// Update right vertex.
			if (crossProduct(portalApex, portalRight, left) >= 0.0) {
				// This mirrors the check above: portal i's left point replaces portalRight, or
				// portalLeft becomes the next corner.
				if (isWithinEpsilon(portalApex, portalRight) || crossProduct(portalApex, portalLeft, left) < 0.0) {
					// the target is reached
					if (i == channel.edgeSize()) {
						return path;
					}
					// Tighten the funnel.
					portalRight = left;
					rightIndex = i;
				} else {
					// Left over right, insert left to path and restart scan from
					// portal left point.
					path.add(new MWaypoint<>(channel.getVertex(leftIndex + 1), channel.getEdge(leftIndex), portalLeft));

					portalApex = portalLeft;
					apexIndex = leftIndex;
					portalLeft = portalApex;
					portalRight = portalApex;
					leftIndex = leftIndex;
					rightIndex = leftIndex;
					// Restart
					i = apexIndex + 1;
					// The apex moved back to portalLeft, so i goes back as well instead of moving
					// forward.
					continue;
				}
			}
			i++;
		}

		return path;
	}

	/**
	 * This is twice the signed area of triangle a, b, c. Its sign tells which side of line a->b
	 * point c is on, and zero means collinear. For example, a=(0,0), b=(0,1), c=(1,0) gives 1*1 -
	 * 0*0 = 1.
	 */
	double crossProduct(MPoint a, MPoint b, MPoint c) {
		return (c.getX() - a.getX()) * (b.getY() - a.getY()) - (b.getX() - a.getX()) * (c.getY() - a.getY());
	}

	double distance(MPoint a, MPoint b) {
		double dx = b.getX() - a.getX();
		double dy = b.getY() - a.getY();
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Points closer than 0.0001 count as the same point. This is how a funnel collapsed onto its
	 * apex is detected.
	 */
	boolean isWithinEpsilon(MPoint a, MPoint b) {
		return distance(a, b) < EPSILON;
	}


}
