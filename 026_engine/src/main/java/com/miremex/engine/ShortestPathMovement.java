/*
 * Moves an agent over the network it is attached to and keeps route state in pathData as a
 * ShortestPathData. moveToNode asks the network for the path distance to a node. moveToImpl sets
 * up a plain straight move to a point. Both then pass the distance to moveByDistance. When
 * movement stops, stop works out which network node the agent is in and records it on the agent,
 * whose network also serves as this movement's route provider.
 */
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.ShortestPathData;
import com.miremex.engine.internal.NetworkPosition;

/**
 * Movement of an agent along a network using shortest paths
 */
abstract class ShortestPathMovement<N extends INode<N, P>, P extends IPath<N>> extends MovingAgent {

    private static final long serialVersionUID = 1557998168724242556L;

    ShortestPathMovement(MovingAgent agent) {
        super(agent);
    }

    ShortestPathMovement(MovementSnapshot snapshot) {
        super(snapshot);
    }

    /**
     * The start point is moveFrom when given, otherwise a point from the target node's
     * getPosition. network.getDistance fills pathData with the route from the agent's current node
     * and returns its length.
     */
    void moveToNode(N node, Point moveFrom, double speed) {
        INetwork<N, P> network = currentNetwork();
        Position start = agent.getPosition(null);
        @SuppressWarnings("all")
        Point startCoords = ((moveFrom != null) ? moveFrom : node.getPosition(agent.uniform_discr(Integer.MAX_VALUE - 1), Integer.MAX_VALUE, null));
        moveByDistance(network.getDistance(start, startCoords, getOwnerAgent().getNetworkNode(),
                node, (ShortestPathData) pathData), speed);
    }

    @Override
    void moveToImpl(Point dest, double speed) {
        INetwork<N, P> network = this.<N, P>currentNetwork();
        if (network == null) {
            agent.error("Internal error: agent has no network");
        }

        ((ShortestPathData) pathData).reset();

        ((ShortestPathData) pathData).network = network;
        ((ShortestPathData) pathData).source = agent.getPosition(null);
        ((ShortestPathData) pathData).target = new Point(dest);
        // pathData is reset first so route fields from an earlier move do not carry over into this
        // one; only the source, target and straight distance between them are set.
        double distanceToTarget = network.getPlainDistance(((ShortestPathData) pathData).source, ((ShortestPathData) pathData).target);
        ((ShortestPathData) pathData).targetSegmentDistance = distanceToTarget;
        ((ShortestPathData) pathData).setFromTargetDirection(((ShortestPathData) pathData).source);

        moveByDistance(distanceToTarget, speed);
    }

    @Override
    void stop() {
        super.stop();

        // distanceTravelled is taken as arrival time minus current time, times speed. Within
        // targetSegmentDistance, the agent counts as inside toNode only if toNode contains its x
        // and y. Within targetSegmentDistance plus distance, the node is read from the network
        // position at that distance.
        if (!((ShortestPathData) pathData).isPlainMovement()) {
            double distanceTravelled = (getArrivalTime() - agent.time()) * motion.getSpeed();

            // determine the network node the agent is located in
            INode node = null;
            if (distanceTravelled <= ((ShortestPathData) pathData).targetSegmentDistance) {
                if (((ShortestPathData) pathData).toNode != null &&
                        ((ShortestPathData) pathData).toNode.contains(agent.getX(), agent.getY())) {
                    node = ((ShortestPathData) pathData).toNode;
                }
            } else if (distanceTravelled <= ((ShortestPathData) pathData).targetSegmentDistance + ((ShortestPathData) pathData).distance) {
                NetworkPosition<N, P> currentPosition = new NetworkPosition<N, P>();
                ((ShortestPathData) pathData).<N, P>getNetwork().getPosition((ShortestPathData) pathData, distanceTravelled, currentPosition);
                node = currentPosition.getNode();
            }

            // Otherwise every node is scanned and the first one containing the agent's x and y
            // wins; if none does, the agent's network node is left as it was.
            if (node == null) {
                INetwork<N, P> network = ((ShortestPathData) pathData).<N, P>getNetwork();
                for (int i = 0; i < network.<N>getNodeCount(); i++) {
                    N currentNode = network.<N>getNode(i);
                    if (currentNode.contains(agent.getX(), agent.getY())) {
                        node = currentNode;
                        break;
                    }
                }
            }

            if (node != null) {
                agent.setNetworkNode(node, null);
            }
        }
    }

    @Override
    double getTargetX() {
        return ((ShortestPathData) pathData).target.x;
    }

    @Override
    double getTargetY() {
        return ((ShortestPathData) pathData).target.y;
    }

    @Override
    double getTargetZ() {
        return ((ShortestPathData) pathData).target.z;
    }

    @SuppressWarnings("unchecked")
    INetwork<N, P> currentNetwork() {
        return (INetwork<N, P>) agent.getNetwork();
    }
    
    void setNetwork(INetwork<N, P> network) {
        agent.setNetwork(network);
    }

    /**
     * The provider is cast to INetwork and stored as the agent's network, so getRouteProvider
     * returns it afterwards.
     */
    @Override
    void setRouteProvider(IRouteProvider route) {
        setNetwork((INetwork<N, P>) route);
    }

    @Override
    IRouteProvider getRouteProvider() {
        return currentNetwork();
    }
}
