/*
 * Supplies the A* callbacks over markup, treating INode objects as vertices and IPath objects as
 * edges; subclasses narrow both tests and choose which ports count. Besides real paths, a network
 * port with adjacent ports gets a null edge, a lazy transition. That transition costs the floor
 * elevation difference when both ends are paired with lift ports, and zero otherwise. Edge cost is
 * path length in meters. Vertex cost is the in-node transfer distance between the incoming and
 * outgoing paths, plus the distance from the given source or target point to the path end at the
 * first and last vertex. The heuristic is zero, so the search behaves like Dijkstra's algorithm.
 */
package com.miremex.engine.internal.routing;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Provides A* algorithm callbacks for markup elements
 * Works only if markup element implement INode and IPath interfaces for vertices and edges
 * Specific markup behaviour is overridden in subclasses
 */
public class MarkupRoutingProvider implements IAStarProvider {

  // whether lazy lift transitions are scored by the floor elevation difference
  private static final boolean ENABLED = true;

  /**
   * Start vertex and an optional exact point on it. getVertexScore charges the distance from this
   * point to where the first path touches the start vertex.
   */
  protected final Object source;
  protected final Point sourcePoint;

  /**
   * End vertex and an optional exact point, used the same way for the last path of the route.
   */
  protected final Object target;
  protected final Point targetPoint;

  /**
   * Package-private, so providers are built through the subclasses or from within this package.
   */
  MarkupRoutingProvider(Object source, Point sourcePoint, Object target, Point targetPoint) {
    this.source = source;
    this.sourcePoint = sourcePoint;
    this.target = target;
    this.targetPoint = targetPoint;
  }

  @Override
  public boolean skipVertex(Object nodeOrPort, Predicate<Object> edgePredicate) {
    // Only INode vertices go through the interface's default skip check; anything else is never
    // skipped.
    if (nodeOrPort instanceof INode) {
      return IAStarProvider.super.skipVertex(nodeOrPort, edgePredicate);
    }
    return false;
  }

  @Override
  public boolean skipEdge(Object path, Predicate<Object> vertexPredicate) {
    // A null lazy edge is not an IPath, so it is never skipped.
    if (path instanceof IPath) {
      return IAStarProvider.super.skipEdge(path, vertexPredicate);
    }
    return false;
  }

  /**
   * Returns the node's connections that are bidirectional or start at the node.
   * A network port that has paired ports also gets a null edge standing for the lazy transition to them.
   */
  @Override
  public List<Object> getOutgoingEdges(Object nodeOrPort, Object path) {
    // Null arguments pass this check; any non-null object must be a vertex or an edge as the
    // current subclass defines them.
    if ((nodeOrPort != null && !isVertex(nodeOrPort)) || (path != null && !isEdge(path))) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", nodeOrPort, path));
    }
    INode node = (INode) nodeOrPort;
    List<Object> result = new ArrayList<>(node.getConnectionsCount());
    for (int i = 0; i < node.getConnectionsCount(); i++) {
      IPath outgoingPath = node.getConnection(i);
      if (outgoingPath.isBidirectional() || outgoingPath.getSource() == nodeOrPort) {
        // bidirectional paths or those starting at this node
        result.add(outgoingPath);
      }
    }

    // The null edge is added at most once per port, however many adjacent ports exist;
    // getOppositeVertices later expands it into all of them.
    if (nodeOrPort instanceof NetworkPort && !getAdjacentPorts((NetworkPort) nodeOrPort).isEmpty()) {
      result.add(null); // special case: add null path to represent lazy paths
    }
    return result;
  }

  @Override
  public List<Object> getOppositeVertices(Object nodeOrPort, Object path) {
    if ((nodeOrPort != null && !isVertex(nodeOrPort)) || (path != null && !isEdge(path))) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", nodeOrPort, path));
    }
    List<Object> result = new ArrayList<>(2);
    // A null path is the lazy transition, and its far ends are the port's adjacent ports. A null
    // path asked from a non-port yields an empty list.
    if (path == null && nodeOrPort instanceof NetworkPort) {
      result.addAll(getAdjacentPorts((NetworkPort) nodeOrPort));
    }
    if (path != null) {
      IPath pathImpl = (IPath) path;
      // Same direction rule as getOutgoingEdges, so a one-way path asked from its target yields no
      // opposite vertex.
      if (pathImpl.isBidirectional() || pathImpl.getSource() == nodeOrPort) {
        INode opposite = ((IPath) path).getOtherNode((INode) nodeOrPort);
        if (opposite != null) {
          result.add(opposite);
        }
      }
    }
    return result;
  }

  @Override
  public double getEdgeScore(Object path, Object nodeOrPort1, Object nodeOrPort2) {
    if ((path != null && !isEdge(path)) || (nodeOrPort1 != null && !isVertex(nodeOrPort1)) || (nodeOrPort2 != null && !isVertex(nodeOrPort2))) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", path, nodeOrPort1, nodeOrPort2));
    }
    // Lazy paths between network ports: scored by the lift travel distance, otherwise zero
    if (path == null) {
      // Lazy edges are valid only between two network ports.
      if (!(nodeOrPort1 instanceof NetworkPort) || !(nodeOrPort2 instanceof NetworkPort)) {
        throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", path, nodeOrPort1, nodeOrPort2));
      }
      MarkupPort port1 = ((MarkupPort) nodeOrPort1).getPairedPort();
      MarkupPort port2 = ((MarkupPort) nodeOrPort2).getPairedPort();
      // When both ends are paired with lift ports, the cost is the floor elevation difference; any
      // other pairing costs zero.
      if (port1 instanceof LiftPortImpl && port2 instanceof LiftPortImpl) {
        return ENABLED ? getLiftDistance((LiftPortImpl) port1, (LiftPortImpl) port2) : 0.0;
      }
      return 0.0;
    }
    // Real paths cost their length converted to meters.
    return ((IPath) path).length(LengthUnits.METER);
  }

  // Vertical distance between the floors of two lift ports of the same lift
  private double getLiftDistance(LiftPortImpl port1, LiftPortImpl port2) {
    // Both lifts must share the same main landing object, compared by identity. For example, floor
    // elevations of 3.5 m and 10.5 m give 7.0 m.
    Lift lift1 = port1.getLift();
    Lift lift2 = port2.getLift();
    if (lift1.getMainLanding() != lift2.getMainLanding()) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", port1, port2));
    }
    // The same port on both ends means no lift travel.
    if (port1 == port2) {
      return 0.0;
    }

    double elevation1 = lift1.getFloorElevation(LengthUnits.METER);
    double elevation2 = lift2.getFloorElevation(LengthUnits.METER);
    return Math.abs(elevation2 - elevation1);
  }

  @Override
  public double getVertexScore(Object nodeOrPort, Object path1, Object path2) {
    // path1 = incoming, path2 = outgoing
    if ((nodeOrPort != null && !isVertex(nodeOrPort)) || (path1 != null && !isEdge(path1)) || (path2 != null && !isEdge(path2))) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", nodeOrPort, path1, path2));
    }

    // At the route start, path1 is null. If the vertex is the source and a source point is set,
    // the cost is the distance from that point to the end of path2 that touches the vertex,
    // converted from the node's space units to meters. A route with no outgoing path scores 0.
    if (path1 == null) {
      // evaluating start point
      if (source == nodeOrPort && sourcePoint != null && path2 != null) {
        IPath path = (IPath) path2;
        if (path.getSource() == nodeOrPort) {
          return ((INode) nodeOrPort).getSpace().toLengthUnits(sourcePoint.distance(path.getStartPoint()), LengthUnits.METER);
        } else if (path.getTarget() == nodeOrPort) {
          return ((INode) nodeOrPort).getSpace().toLengthUnits(sourcePoint.distance(path.getEndPoint()), LengthUnits.METER);
        }
      }
      return 0.0;
    } else if (path2 == null) {
      // evaluating end point
      if (target == nodeOrPort && targetPoint != null && path1 != null) {
        IPath path = (IPath) path1;
        if (path.getSource() == nodeOrPort) {
          return ((INode) nodeOrPort).getSpace().toLengthUnits(targetPoint.distance(path.getStartPoint()), LengthUnits.METER);
        } else if (path.getTarget() == nodeOrPort) {
          return ((INode) nodeOrPort).getSpace().toLengthUnits(targetPoint.distance(path.getEndPoint()), LengthUnits.METER);
        }
      }
      return 0.0;
    } else {
      // At an interior vertex, both paths must be connections of this node, found by identity;
      // otherwise the call falls through to the exception below.
      INode node = (INode) nodeOrPort;
      boolean isPath1InNode = false;
      boolean isPath2InNode = false;
      for (int i = 0; i < node.getConnectionsCount(); i++) {
        IPath outgoingPath = node.getConnection(i);
        if (outgoingPath == path1) {
          isPath1InNode = true;
        }
        if (outgoingPath == path2) {
          isPath2InNode = true;
        }
      }
      if (isPath1InNode && isPath2InNode) {
        // The node reports the distance inside it from path1 to path2, in its space units.
        double distance = node.getTransferDistance((IPath) path1, (IPath) path2);
        return node.getSpace().toLengthUnits(distance, LengthUnits.METER);
      }
    }
    throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", nodeOrPort, path1, path2));
  }

  /**
   * Zero never overestimates, so the search stays optimal but explores like Dijkstra's algorithm.
   */
  @Override
  public double getHeuristicScore(Object nodeOrPort, Object nodeOrPort2) {
    // no heuristics support for markup routing
    return 0;
  }

  protected boolean isVertex(Object nodeOrPort) {
    return nodeOrPort instanceof INode;
  }

  protected boolean isEdge(Object object) {
    return object instanceof IPath;
  }

  /**
   * By default a port counts as a vertex port when it is itself a vertex; subclasses restrict this
   * to their own port types.
   */
  protected boolean isVertexPort(MarkupPort port) {
    return isVertex(port);
  }

  /**
   * Default adjacency holds at most one port: the directly paired port, if it counts as a vertex
   * port.
   */
  protected List<MarkupPort> getAdjacentPorts(MarkupPort port) {
    MarkupPort opposite = port.getPairedPort();
    return isVertexPort(opposite) ? Collections.singletonList(opposite) : Collections.emptyList();
  }
}
