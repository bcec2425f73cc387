package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.ShortestPathData;

abstract class NetworkMover<N extends INode<N, P>, P extends IPath<N>> extends g {
  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 1557998168724242556L;

  //
  // ---- Construction
  //


  NetworkMover(g that) {
    super(that);
  }

  NetworkMover(ed that) {
    super(that);
  }

  //
  //-- Move to node
  //
  void moveToNode(N node, Point point, double speed) {
    INetwork network = routeNetwork();
    Position pos = k.getPosition(null);

    // target point; a random point on the node if none is given
    Point targetPoint = point;
    // With no point given, a random point on the node is used.
    if (point == null) {
      targetPoint = node.getPosition(
          k.uniform_discr(Integer.MAX_VALUE - 1),
          Integer.MAX_VALUE,
          null);
    }
    k(network.getDistance(
        pos, targetPoint,
        k().getNetworkNode(), node,
        ((ShortestPathData) i)
    ), speed);
  }

  //
  //-- Movement overrides
  //

  /**
   * Starts movement from the current position to the destination using the agent's network.
   */
  @Override
  void k(Point destination, double speed) {
    INetwork network = routeNetwork();
    if (network == null) {
      k.error("Internal error: agent has no network");
    }

    ((ShortestPathData) i).reset();
    ((ShortestPathData) i).network = network;

    ((ShortestPathData) i).source = k.getPosition(null);
    ((ShortestPathData) i).target = new Point(destination);
    // The straight-line source-to-target distance is stored and used as the distance to move.
    double targetSegmentDist = network.getPlainDistance(((ShortestPathData) i).source,
        ((ShortestPathData) i).target);
    ((ShortestPathData) i).targetSegmentDistance = targetSegmentDist;

    ((ShortestPathData) i).setFromTargetDirection(((ShortestPathData) i).source);
    k(targetSegmentDist, speed);
  }

  @Override
  void i() {
    super.i();

    // If the route was computed as a shortest path route on the network, update the current node.
    // Omitted when the agent moved in a straight line between the start and destination.

    if (((ShortestPathData) i).isPlainMovement()) {
      return;
    }

    INode n = null;

    // Remaining distance lies within the segment to the target?
    double distanceToTravel = (n() - k.time()) * h.m();
    // Within the final segment, the target node is taken only if it contains the agent's current
    // x,y.
    if (distanceToTravel <= ((ShortestPathData) i).targetSegmentDistance) {
      if (((ShortestPathData) i).toNode != null &&
          ((ShortestPathData) i).toNode.contains(k.getX(), k.getY())) {
        n = ((ShortestPathData) i).toNode;
      }
    }
    // Remaining distance lies on the network path
    else if (distanceToTravel <= ((ShortestPathData) i).targetSegmentDistance + ((ShortestPathData) i).distance) {
      com.miremex.engine.internal.t.ng pos = new com.miremex.engine.internal.t.ng<>();
      ((ShortestPathData) i).getNetwork().getPosition(((ShortestPathData) i), distanceToTravel, pos);
      n = pos.g();
    }

    // If no node acquired yet, seek for a node at current position in the network

    if (n == null) {
      // Fallback: a linear scan of all nodes, where the first node containing the agent wins.
      INetwork net = ((ShortestPathData) i).getNetwork();
      int size = net.getNodeCount();
      for (int nd = 0; nd < size; nd++) {
        INode node = net.getNode(nd);
        if (node.contains(k.getX(), k.getY())) {
          n = node;
          break;
        }
      }
    }

    // if at least some node found, make it the current node (position on this node will be updated)
    if (n != null) {
      k.setNetworkNode(n, null);
    }
  }

  /**
   * x-coord of target.
   */
  @Override
  double f() {
    return ((ShortestPathData) i).target.x;
  }

  /**
   * y-coord of target.
   */
  @Override
  double d() {
    return ((ShortestPathData) i).target.y;
  }

  /**
   * z-coord of target.
   */
  @Override
  double e() {
    return ((ShortestPathData) i).target.z;
  }

  /**
   * The route network is the agent's own network; setRouteNetwork changes it on the agent.
   */
  INetwork<N, P> routeNetwork() {
    return k.getNetwork();
  }

  void setRouteNetwork(INetwork<N, P> net) {
    k.setNetwork(net);
  }

  @Override
  void k(IRouteProvider rp) {
    // The provider must be an INetwork, or the cast fails.
    setRouteNetwork((INetwork<N, P>) rp);
  }

  @Override
  IRouteProvider dm() {
    return routeNetwork();
  }
}
