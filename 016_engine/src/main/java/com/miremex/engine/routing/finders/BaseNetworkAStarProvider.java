package com.miremex.engine.routing.finders;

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
 * A* cost model over a markup network. Edges score their length in meters and vertices score
 * transfer distance. A null edge stands for the jump from a network port to its compatible paired
 * ports. The heuristic is zero.
 */
public class BaseNetworkAStarProvider implements IAStarProvider
{
  private static final boolean liftElevationEnabled = true;
  protected final Object sourceVertex;
  protected final Point sourcePos;
  protected final Object targetVertex;
  protected final Point targetPos;

  BaseNetworkAStarProvider(Object sourceVertex, Point sourcePos, Object targetVertex, Point targetPos)
  {
    this.sourceVertex = sourceVertex;
    this.sourcePos = sourcePos;
    this.targetVertex = targetVertex;
    this.targetPos = targetPos;
  }

  /**
   * Checks whether the specified vertex should be skipped during route construction.
   * Only {@link INode} vertices are passed to the default check.
   *
   * @param vertexObject the vertex object to be analyzed
   * @param isHalted     the predicate passed to the default check
   * @return {@code true} if the specified vertex can be skipped, {@code false} otherwise
   */
  @Override
  public boolean skipVertex(Object vertexObject, Predicate<Object> isHalted)
  {
    // Vertices that are not INode are never skipped.
    if(vertexObject instanceof INode && IAStarProvider.super.skipVertex(vertexObject, isHalted))
    {
      return true;
    }
    return false;
  }

  /**
   * Checks whether the specified edge should be skipped during route construction.
   * Only {@link IPath} edges are passed to the default check.
   *
   * @param edgeObject the edge object to be analyzed
   * @param isHalted   the predicate passed to the default check
   * @return {@code true} if the specified edge can be skipped, {@code false} otherwise
   */
  @Override
  public boolean skipEdge(Object edgeObject, Predicate<Object> isHalted)
  {
    // Edges that are not IPath are never skipped.
    if(edgeObject instanceof IPath && IAStarProvider.super.skipEdge(edgeObject, isHalted))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns a list of all outgoing edges for the specified vertex.
   *
   * @param vertexObject the vertex to get the outgoing edges of
   * @param edgeObject   an optional edge which came into this vertex (can be ignored) or {@code null}
   * @return a list of outgoing edges; it contains {@code null} if the vertex is a port with compatible paired ports
   */
  @Override
  public List<Object> getOutgoingEdges(Object vertexObject, Object edgeObject)
  {
    // Only non-null arguments are type-checked: && binds tighter than ||, so a null argument
    // passes the check.
    if(vertexObject != null && !isCompatibleVertex(vertexObject) || edgeObject != null && !isCompatibleEdge(edgeObject))
    {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", vertexObject, edgeObject));
    }

    INode<?> vertex = (INode<?>)vertexObject;

    List<Object> outgoingEdges = new ArrayList<>(vertex.getConnectionsCount());
    for(int i = 0; i < vertex.getConnectionsCount(); ++i)
    {
      IPath<?> edge = vertex.getConnection(i);
      // A one-way path leads out only from its source node; a bidirectional path leads out from
      // either end.
      if(edge.isBidirectional() || edge.getSource() == vertexObject)
      {
        outgoingEdges.add(edge);
      }
    }

    // The null entry is a pseudo-edge for jumping to the paired ports, which getOppositeVertices
    // and getEdgeScore resolve. It is added only when at least one compatible paired port exists,
    // so an unpaired port gets no dead-end step.
    if(vertexObject instanceof NetworkPort && !getPairedCompatiblePorts((NetworkPort)vertexObject).isEmpty())
    {
      outgoingEdges.add(null);
    }

    return outgoingEdges;
  }

  /**
   * Returns a list of opposite vertices for the specified pair of {@code {startVertex, edge}}.
   *
   * @param vertexObject the start vertex
   * @param edgeObject   the edge (can be {@code null})
   */
  @Override
  public List<Object> getOppositeVertices(Object vertexObject, Object edgeObject)
  {
    if(vertexObject != null && !isCompatibleVertex(vertexObject) || edgeObject != null && !isCompatibleEdge(edgeObject))
    {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", vertexObject, edgeObject));
    }

    // The list is fresh and mutable because the conveyor subclass appends spurs to it.
    List<Object> approvedEdges0 = new ArrayList<>(2);
    if(edgeObject == null && vertexObject instanceof NetworkPort)
    {
      approvedEdges0.addAll(getPairedCompatiblePorts((NetworkPort)vertexObject));
    }

    if(edgeObject != null)
    {
      IPath e = (IPath)edgeObject;
      // This is the same direction rule as in getOutgoingEdges: a one-way path entered at its
      // target yields no opposite vertex.
      if(e.isBidirectional() || e.getSource() == vertexObject)
      {
        INode vertex1 = ((IPath<?>)edgeObject).getOtherNode((INode<?>)vertexObject);
        if(vertex1 != null)
        {
          approvedEdges0.add(vertex1);
        }
      }
    }

    return approvedEdges0;
  }

  /**
   * Calculates the score of the specified {@code edge} between two vertices.
   * If the edge is {@code null}, both vertices must be network ports and the score of moving between them is returned.
   *
   * @param edgeObject    the edge from the markup network or {@code null}
   * @param vertexObject  the start vertex
   * @param vertexObject1 the end vertex
   * @return distance (non-negative)
   */
  @Override
  public double getEdgeScore(Object edgeObject, Object vertexObject, Object vertexObject1)
  {
    if(edgeObject != null && !isCompatibleEdge(edgeObject) ||
      vertexObject != null && !isCompatibleVertex(vertexObject) || vertexObject1 != null && !isCompatibleVertex(vertexObject1))
    {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", edgeObject, vertexObject, vertexObject1));
    }

    if(edgeObject == null)
    {
      // query distance for a pair of network ports
      if(vertexObject instanceof NetworkPort && vertexObject1 instanceof NetworkPort)
      {
        // The cost is taken from the lift ports these network ports are paired with; only a
        // lift-to-lift pair has a nonzero cost.
        MarkupPort portA = ((MarkupPort<?, ?>)vertexObject).getPairedPort();
        MarkupPort portB = ((MarkupPort<?, ?>)vertexObject1).getPairedPort();
        if(portA instanceof LiftPortImpl && portB instanceof LiftPortImpl)
        {
          return getLiftElevationScore((LiftPortImpl)portA, (LiftPortImpl)portB);
        }
        else
        {
          return 0.0; // all other port types are ignored
        }
      }
      else
      {
        throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", edgeObject, vertexObject, vertexObject1));
      }
    }
    else
    {
      return ((IPath<?>)edgeObject).length(LengthUnits.METER);
    }
  }

  private double getLiftElevationScore(LiftPortImpl portA, LiftPortImpl portB)
  {
    Lift liftA = portA.getLift();
    Lift liftB = portB.getLift();
    // Lift ports whose lifts have different main landings cannot be scored and are reported as an
    // internal error.
    if(liftA.getMainLanding() != liftB.getMainLanding())
    {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", portA, portB));
    }
    if(portA == portB)
    {
      return 0.0d;
    }
    else
    {
      double elevationA = liftA.getFloorElevation(LengthUnits.METER);
      double elevationB = liftB.getFloorElevation(LengthUnits.METER);
      // For example, floor elevations of 3.0 m and 10.5 m give 7.5 in either direction.
      return Math.abs(elevationB - elevationA);
    }
  }

  /**
   * Returns a measure (weight) of the vertex based on the specified inbound/outbound edges
   *
   * @param vertexObject the intermediate vertex
   * @param edgeObject1  the inbound edge, or {@code null} if the vertex is the start vertex
   * @param edgeObject2  the outbound edge, or {@code null} if the vertex is the end vertex
   * @return a measure of the vertex with regard to adjacent edges
   */
  @Override
  public double getVertexScore(Object vertexObject, Object edgeObject1, Object edgeObject2)
  {
    if(vertexObject != null && !isCompatibleVertex(vertexObject) || edgeObject1 != null && !isCompatibleEdge(edgeObject1) ||
      edgeObject2 != null && !isCompatibleEdge(edgeObject2))
    {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", vertexObject, edgeObject1, edgeObject2));
    }

    // Ports are scored by kind alone, whatever the adjacent edges are.
    if(vertexObject instanceof NetworkPort)
    {
      return getLiftPortVertexScore((NetworkPort)vertexObject, edgeObject1, edgeObject2);
    }
    else
    {
      INode<?> vertex = (INode<?>)vertexObject;
      if(edgeObject1 == null)
      {
        // At the start vertex, the cost is the distance from sourcePos to the end of the first
        // edge that lies on this vertex. It stays 0 if the edge touches neither end, and it is
        // converted from space units to meters.
        if(sourceVertex == vertexObject && sourcePos != null && edgeObject2 != null)
        {
          IPath edge2 = (IPath)edgeObject2;
          double dist = 0.0;
          if(edge2.getSource() == vertexObject)
          {
            dist = sourcePos.distance(edge2.getStartPoint());
          }
          else if(edge2.getTarget() == vertexObject)
          {
            dist = sourcePos.distance(edge2.getEndPoint());
          }

          return vertex.getSpace().toLengthUnits(dist, LengthUnits.METER);
        }
        else
        {
          return 0;
        }
      }
      else
      {
        if(edgeObject2 == null)
        {
          // At the target vertex, the cost is the distance from the end of the last edge to
          // targetPos, measured the same way as at the start.
          if(targetVertex == vertexObject && targetPos != null && edgeObject1 != null)
          {
            IPath edge1 = (IPath)edgeObject1;
            double dist = 0.0;
            if(edge1.getSource() == vertexObject)
            {
              dist = targetPos.distance(edge1.getStartPoint());
            }
            else if(edge1.getTarget() == vertexObject)
            {
              dist = targetPos.distance(edge1.getEndPoint());
            }

            return vertex.getSpace().toLengthUnits(dist, LengthUnits.METER);
          }
          else
          {
            return 0;
          }
        }
        else
        {
          // Both edges must be connections of this vertex, compared by identity; otherwise the
          // transfer distance would be meaningless.
          boolean approvedEdge1 = false;
          boolean approvedEdge2 = false;
          for(int i = 0; i < vertex.getConnectionsCount(); ++i)
          {
            IPath<?> e = vertex.getConnection(i);
            if(e == edgeObject1)
            {
              approvedEdge1 = true;
            }
            if(e == edgeObject2)
            {
              approvedEdge2 = true;
            }
          }

          if(!approvedEdge1 || !approvedEdge2)
          {
            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", vertexObject, edgeObject1, edgeObject2));
          }
          double dist = vertex.getTransferDistance((IPath<?>)edgeObject1, (IPath<?>)edgeObject2);
          return vertex.getSpace().toLengthUnits(dist, LengthUnits.METER);
        }
      }
    }
  }

  /**
   * Every step through a lift port, or through a port paired with one, costs 1, so routes with
   * fewer such hops are preferred when other costs are equal.
   */
  private double getLiftPortVertexScore(NetworkPort vertex, Object edge1, Object edge2)
  {
    // ports of a lift or ports paired with a lift cost 1, others are free
    return vertex instanceof LiftPortImpl || vertex.getPairedPort() instanceof LiftPortImpl
      ? 1.0
      : 0.0;
  }

  /**
   * Returns a heuristic measure of the vertex.
   *
   * @param vertexObject  the current vertex whose heuristic measure is evaluated
   * @param vertexObject1 the target vertex
   * @return always {@code 0}
   */
  @Override
  public double getHeuristicScore(Object vertexObject, Object vertexObject1)
  {
    // A zero heuristic never overestimates, so the search behaves like Dijkstra and still returns
    // the cheapest route.
    return 0.0;
  }

  protected boolean isCompatibleVertex(Object o)
  {
    return o instanceof INode;
  }

  protected boolean isCompatibleEdge(Object o)
  {
    return o instanceof IPath;
  }

  protected boolean isCompatiblePairedPort(MarkupPort port)
  {
    return isCompatibleVertex(port);
  }

  /**
   * The result is an immutable singleton or empty list, so callers must copy it before changing
   * it. An unpaired port fails the compatibility check and yields an empty list.
   */
  protected List<MarkupPort> getPairedCompatiblePorts(MarkupPort port)
  {
    MarkupPort pairedPort = port.getPairedPort();
    return isCompatiblePairedPort(pairedPort)
      ? Collections.singletonList(pairedPort)
      : Collections.emptyList();
  }
}
