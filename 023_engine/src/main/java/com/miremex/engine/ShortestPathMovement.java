/*
 * Moves an agent over a node-and-path network and keeps the agent's current network node up to
 * date as it travels. moveToNode gets the route distance from the network into the shared path
 * data. moveToPoint resets that data for a straight-line move. Both then schedule the move.
 * refreshPosition later reads the same path data to work out which node the agent is in.
 */
package com.miremex.engine;

import com.miremex.engine.internal.NetworkLocation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.ShortestPathData;

abstract class ShortestPathMovement<N extends INode<N, P>, P extends IPath<N>> extends AgentMovement {

    private static final long serialVersionUID = 1557998168724242556L;

    ShortestPathMovement(AgentMovement agent2) {
        super(agent2);
    }

    ShortestPathMovement(AbstractMovingExtension agent2) {
        super(agent2);
    }

    final void moveToNode(N destination, Point offset, double travelTime) {
        INetwork<N, P> network = getNetwork();
        Position position = agent.getPosition(null);
        // When no offset is given, a position on the destination node is taken from
        // destination.getPosition, drawing a random integer from the agent.
        if (offset == null)
            offset = destination.getPosition(agent.uniform_discr(Integer.MAX_VALUE - 1), Integer.MAX_VALUE, null);
        // The network fills pathData with the route as it computes the distance, and
        // refreshPosition later depends on that route.
        double distance = network.getDistance(position, offset, null, destination, (ShortestPathData<N, P>) pathData);
        scheduleMove(distance, travelTime);
    }

    @Override
    final void moveToPoint(Point target, double travelTime) {
        INetwork<N, P> network;
        // A missing network is reported through agent.error before the path data is touched.
        if ((network = getNetwork()) == null)
            agent.error("Internal error: agent has no network"); //$NON-NLS-1$

        ((ShortestPathData<N, P>) pathData).reset();
        ((ShortestPathData<N, P>) pathData).network = network;
        ((ShortestPathData<N, P>) pathData).source = agent.getPosition(null);
        ((ShortestPathData<N, P>) pathData).target = new Point(target);
        // A point move skips the graph: the straight-line distance is both the scheduled distance
        // and targetSegmentDistance, after the data has been reset and given its network, source
        // and target.
        double distance = network.getPlainDistance(((ShortestPathData<N, P>) pathData).source, ((ShortestPathData<N, P>) pathData).target);
        ((ShortestPathData<N, P>) pathData).targetSegmentDistance = distance;
        ((ShortestPathData<N, P>) pathData).setFromTargetDirection(((ShortestPathData<N, P>) pathData).source);
        scheduleMove(distance, travelTime);
    }

    @Override
    final void refreshPosition() {
        super.refreshPosition();
        // Plain movements keep the inherited position update but do no node lookup.
        if (((ShortestPathData<N, P>) pathData).isPlainMovement())
            return;
        // Remaining time times maximum speed gives the distance still to cover, e.g. arrival 10,
        // now 7, max speed 2 gives 6.
        final double traveled = (getArrivalTime() - agent.time()) * context.getMaxSpeed();
        N node = null;
        // Within the last segment the only candidate is toNode, and only if it contains the agent.
        if (traveled <= ((ShortestPathData<N, P>) pathData).targetSegmentDistance) {
            if (((ShortestPathData<N, P>) pathData).toNode != null && ((ShortestPathData<N, P>) pathData).toNode.contains(agent.getX(), agent.getY()))
                node = ((ShortestPathData<N, P>) pathData).toNode;
        } else {
            final double distanceOnPath;
            if ((distanceOnPath = traveled - ((ShortestPathData<N, P>) pathData).targetSegmentDistance) <= ((ShortestPathData<N, P>) pathData).distance) {
                // Converts remaining distance into an offset along the path, e.g.
                // targetSegmentDistance 2, distance 10, remaining 6 gives distanceOnPath 4 and
                // offset 6.
                double offset = ((ShortestPathData<N, P>) pathData).distance - distanceOnPath;
                NetworkLocation<N> t = new NetworkLocation<>();
                ((ShortestPathData<N, P>) pathData).getNetwork().getPosition((ShortestPathData<N, P>) pathData, offset, t);
                node = t.getNode();
            }
        }
        // A linear scan takes the first node containing the agent; if none matches, the agent's
        // network node is left unchanged.
        if (node == null) {
            // fall back to searching the node that contains the agent
            INetwork<N, P> network = ((ShortestPathData<N, P>) pathData).getNetwork();
            int nodeCount = network.getNodeCount();
            for (int i = 0; i < nodeCount; i++) {
                N node2;
                if ((node2 = network.getNode(i)).contains(agent.getX(), agent.getY())) {
                    node = node2;
                    break;
                }
            }
        }
        if (node != null)
            agent.setNetworkNode(node, null);
    }

    /**
     * The coordinates returned here are the stored move target, not the agent's current position.
     */
    @Override
    final double getX() {
        return ((ShortestPathData<N, P>) pathData).target.x;
    }

    @Override
    final double getY() {
        return ((ShortestPathData<N, P>) pathData).target.y;
    }

    @Override
    final double getZ() {
        return ((ShortestPathData<N, P>) pathData).target.z;
    }

    private INetwork<N, P> getNetwork() {
        return agent.getNetwork();
    }

    /**
     * The route provider is always the agent's current network, looked up on each call.
     */
    @Override
    final INetwork<N, P> getRouteProvider() {
        return getNetwork();
    }
}
