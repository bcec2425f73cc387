package com.miremex.engine.internal.mesh.pathfinding;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;
import com.miremex.engine.internal.mesh.pathfinding.astar.IMAStarCosts;
import com.miremex.engine.internal.mesh.pathfinding.astar.MAStar;
import com.miremex.engine.internal.mesh.pathfinding.funnel.MFunnel;

import java.io.Serializable;
import java.util.List;

/**
 * Finds paths between two points on mesh.
 * Relies on A* algorithm and funnel algorithm.
 */
public class MPathFinder<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>>
	implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The single MAStar reuses its search maps across calls, so concurrent searches on one finder
	 * would share that state.
	 */
	private G mesh;
	private MAStar<G, V, E> aStar;
	
	/** Initializes MAStar object */
	public MPathFinder(G mesh, IMAStarCosts<G, V, E> costs) {
		this.mesh = mesh;
		this.aStar = new MAStar<G, V, E>(mesh, costs);
	}
	
	
	/**
	 * Equivalent to findPath(new MPoint(sourceX, sourceY), new MPoint(targetX, targetY))
	 */
	public MPath<G, V, E> findPath(double sourceX, double sourceY, double targetX, double targetY) {
		return findPath(new MPoint(sourceX, sourceY), new MPoint(targetX, targetY));
	}
	
	
	/**
	 * Sequentially calls findChannel and findPath methods.
	 * @param source
	 * @param target
	 * @return null if path not found
	 */
	public MPath<G, V, E> findPath(MPoint source, MPoint target) {
		MChannel<G, V, E> channel = findChannel(source, target);
		
		if (channel == null) {
			return null;
		}
		
		return findPath(channel, source, target);
	}
	
	/**
	 * Finds waypoints between two points inside channel and returns as path.
	 * @param channel
	 * @param source
	 * @param target
	 */
	public MPath<G, V, E> findPath(MChannel<G, V, E> channel, MPoint source, MPoint target) {
		List<MWaypoint<G, V, E>> waypoints = new MFunnel<G, V, E>(channel, source, target).stringPull();
		return new MPath<G, V, E>(mesh, source, target, channel, waypoints);
	}
	
	
	/**
	 * Finds channel between source and target points.
	 * Equivalent to aStar.compute(...)
	 */
	public MChannel<G, V, E> findChannel(double sourceX, double sourceY, double targetX, double targetY) {
		return aStar.compute(sourceX, sourceY, targetX, targetY);
	}
	
	/**
	 * Finds channel between source and target points.
	 * Equivalent to aStar.compute(...)
	 */
	public MChannel<G, V, E> findChannel(double sourceX, double sourceY, double targetX, double targetY, boolean outcomingEdgesOnly) {
		return aStar.compute(sourceX, sourceY, targetX, targetY, outcomingEdgesOnly);
	}
	
	/**
	 * Finds channel between source and target points.
	 * Equivalent to aStar.compute(...)
	 */
	public MChannel<G, V, E> findChannel(MPoint source, MPoint target) {
		return aStar.compute(source, target);
	}
	
	
	/**
	 * Finds channel between source and target points.
	 * Equivalent to aStar.compute(...)
	 */
	public MChannel<G, V, E> findChannel(MPoint source, MPoint target, boolean outcomingEdgesOnly) {
		return aStar.compute(source, target, outcomingEdgesOnly);
	}
	
}
