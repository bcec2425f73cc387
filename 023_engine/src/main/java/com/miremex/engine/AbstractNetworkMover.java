package com.miremex.engine;

import com.miremex.engine.internal.NetworkPosition;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.ShortestPathData;

/**
 * Movement class for agent in networks.
 * 
 */
@SuppressWarnings("unchecked")
abstract class AbstractNetworkMover<N extends INode<N, P>, P extends IPath<N>> extends AgentMovement {

	private static final long serialVersionUID = 1557998168724242556L;

	AbstractNetworkMover(AgentMovement other) {
		super(other);
	}

	AbstractNetworkMover(AgentMovementExtension other) {
		super(other);
	}

	/**
	 * Moves a network agent to a node
	 * @param target {@code NetNode} to move the agent to
	 * @param entryPoint point to move the agent to; if {@code null},
	 * 			a randomly chosen position on {@code target} is used
	 * @param speed Speed of the movement in units/time unit
	 */
	void moveToNode(N target, Point entryPoint, double speed) {
		INetwork<N, P> network = getSpace();

		Position from = agent.getPosition(null);
		if (entryPoint == null) {
			// uniform_discr is inclusive of its bound (compare the neighbor pick below), so this
			// draws 0..MAX_VALUE-1 against MAX_VALUE. That picks a random spot on the target node
			// when no entry point is given.
			Point basePoint = target.getPosition(agent.uniform_discr(Integer.MAX_VALUE - 1), Integer.MAX_VALUE, null);
			entryPoint = basePoint;
		}
		moveForDistance(network.getDistance(from, entryPoint,
										    (N) getAgent().getNetworkNode(), target, (ShortestPathData<N, P>)pathData),
						speed);
	}
	
	/**
	 * Moves a network agent straight to the point, using the plain distance from its current position.
	 * @param absPoint {@code Point} to move the agent to
	 * @param speed Speed of the movement in units/time unit
	 */
	@Override
	void moveToPoint(Point absPoint, double speed) {
		INetwork<N, P> network = getSpace();
		// Every distance below comes from the network, so a mover outside any network is reported
		// here.
		if (network == null) {
			agent.error("Internal error: agent has no network");
		}
		
		((ShortestPathData<N, P>) pathData).reset();
		((ShortestPathData<N, P>) pathData).network = network;
		((ShortestPathData<N, P>) pathData).source = agent.getPosition(null);
		((ShortestPathData<N, P>) pathData).target = new Point(absPoint);
		// The straight-line distance is stored as the final segment length, so syncPosition sees
		// the whole move as its last leg.
		double plainDistance = network.getPlainDistance(((ShortestPathData<N, P>) pathData).source, ((ShortestPathData<N, P>) pathData).target);
		((ShortestPathData<N, P>) pathData).targetSegmentDistance = plainDistance;
		
		((ShortestPathData<N, P>) pathData).setFromTargetDirection(((ShortestPathData<N, P>) pathData).source);
		moveForDistance(plainDistance, speed);
	}
	
	@Override
	void syncPosition() {
		super.syncPosition();
		
		// synchronize agent's network node with its current position
		if (!((ShortestPathData<N, P>) pathData).isPlainMovement()) {
			// Distance still to cover at the current speed, e.g. arrival 10, now 7, speed 2 gives
			// 6 units left.
			double remainingTraverseDist = (getArrivalTime() - agent.time()) * movementParams.getSpeed();
			N node = null;
			// Once the remaining distance fits inside the final segment, the agent is past the
			// path. The node is taken only if the agent is actually inside toNode.
			if (remainingTraverseDist <= ((ShortestPathData<N, P>) pathData).targetSegmentDistance) {
				// have reached target node or currently traversing final segment
				if (((ShortestPathData<N, P>) pathData).toNode != null && ((ShortestPathData<N, P>) pathData).toNode.contains(agent.getX(), agent.getY())) {
					node = ((ShortestPathData<N, P>) pathData).toNode;
				}
			}
			else {
				// still traversing main path
				double traversePathDistance = remainingTraverseDist - ((ShortestPathData<N, P>) pathData).targetSegmentDistance;
				if (traversePathDistance <= ((ShortestPathData<N, P>) pathData).distance) {
					// Offset already travelled along the path, e.g. distance 20, final segment 5,
					// remaining 15 gives 10 left on the path and offset 10.
					double currentPathDistance = ((ShortestPathData<N, P>) pathData).distance - traversePathDistance;
	                NetworkPosition<N, P, ?> pos = new NetworkPosition<>();
	                ((ShortestPathData<N, P>) pathData).getNetwork().getPosition((ShortestPathData<N, P>) pathData, currentPathDistance, pos);
	                node = pos.getNode();
				}
			}

			// slow check in case the fast one above doesn't give a result
			if (node == null) {
				// Linear scan over every node; the first node containing the agent wins.
				INetwork<N,P> network = ((ShortestPathData<N, P>) pathData).getNetwork();
				for (int i = 0; i < network.getNodeCount(); i++) {
					N nnd = network.getNode(i);
					if (nnd.contains(agent.getX(), agent.getY())) {
						node = nnd;
						break;
					}
				}
			}
			
			// With no node found, the previously set network node is left unchanged.
			if (node != null) {
				agent.setNetworkNode(node, null);
			}
		}
	}
	
	/**
	 * These return the target coordinates, not the agent's current position.
	 */
	@Override
	double getX() {
		return ((ShortestPathData<N, P>) pathData).target.x;
	}
	
	@Override
	double getY() {
		return ((ShortestPathData<N, P>) pathData).target.y;
	}

	@Override
	double getZ() {
		return ((ShortestPathData<N, P>) pathData).target.z;
	}
	
	INetwork<N, P> getSpace() {
		return agent.getNetwork();
	}
	@Override
	IRouteProvider getRouteProvider() {
		return getSpace();
	}
}
