/*
 * Finds routes over a general node/path network between path offsets and node positions,
 * optionally passing through via paths in order. Without via paths, a request becomes one
 * inherited findRoute call through findRouteByLocations. With via paths, a layered graph is built.
 * Each via path contributes an entry vertex at offset 0 going forward, and, if bidirectional, one
 * at its full length going backward. The edges are sub-routes found between consecutive layers and
 * to the finish. An A* run over that graph through RouteGraphProvider picks the cheapest chain of
 * legs, which are joined into one RouteData.
 */
package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PathRouteLocation;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.XYZRouteLocation;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class NetworkPathFinder extends AbstractNetworkPathFinder<Node, Path>
{
  /**
   * Stateless adapter that exposes RouteVertex and RouteEdge objects to the A* search in
   * findRouteThroughPaths.
   */
  private final IAStarProvider provider = new RouteGraphProvider();

  /**
   * Graph vertex wrapping a route location. Its edges list holds only outgoing edges, filled while
   * the layers are built.
   */
  private class RouteVertex
  {
    final IRouteLocation location;
    List<RouteEdge> edges = new ArrayList<>();

    public RouteVertex(IRouteLocation location)
    {
      this.location = location;
    }
  }

  /**
   * Graph edge holding a precomputed sub-route. from and to are assigned after construction.
   */
  private class RouteEdge
  {
    RouteVertex from;
    RouteVertex to;

    final RouteData data;

    RouteEdge(RouteData data)
    {
      this.data = data;
    }
  }

  /**
   * The vertex score and the heuristic are both 0, so the search ranks chains only by the sum of
   * their edge distances, much as Dijkstra's algorithm would.
   */
  private class RouteGraphProvider implements IAStarProvider
  {
    @Override
    public List<Object> getOutgoingEdges(Object vertex, Object vertexTo)
    {
      // vertexTo is ignored, and a copy of the outgoing list is returned, so changes to the
      // returned list do not reach the vertex.
      RouteVertex v = (RouteVertex) vertex;
      return new ArrayList<>(v.edges);
    }

    @Override
    public List<Object> getOppositeVertices(Object vertex, Object edge)
    {
      // An edge that does not touch the given vertex is treated as an error and throws.
      RouteEdge e = (RouteEdge) edge;
      if (e.from == vertex)
        return Collections.singletonList(e.to);
      else if (e.to == vertex)
        return Collections.singletonList(e.from);

      throw new RuntimeException();
    }

    @Override
    public double getVertexScore(Object vertex, Object from, Object to)
    {
      return 0;
    }

    @Override
    public double getEdgeScore(Object edge, Object from, Object to)
    {
      // Meters are used whatever units the caller passed, so all edge scores are comparable.
      return ((RouteEdge)edge).data.distance(LengthUnits.METER);
    }

    @Override
    public double getHeuristicScore(Object vertex, Object to)
    {
      return 0;
    }
  }

  public RouteData find(IPathFinderProviderFactory factory, Path first, double firstOffset, Path second, double secondOffset, LengthUnits units)
  {
    return findRoute(factory, first, firstOffset, second, secondOffset, units, null, null);
  }

  public RouteData find(IPathFinderProviderFactory factory, Path first, double firstOffset, PathMovementDirection firstDirection, Path second, double secondOffset, PathMovementDirection secondDirection, LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path... viaPaths)
  {
    return findRouteThroughPaths(factory, new PathRouteLocation(first, firstOffset, units, firstDirection), new PathRouteLocation(second, secondOffset, units, secondDirection), units, nodeFilter, pathFilter, viaPaths);
  }

  public RouteData find(IPathFinderProviderFactory factory, Path from, double fromOffset, Node to, LengthUnits units)
  {
    // The direction and point are left null; the full overload fills the point from the node's
    // position.
    return find(factory, from, fromOffset, null, to, null, units, null, null);
  }

  public RouteData find(IPathFinderProviderFactory factory, Path from, double fromOffset, PathMovementDirection fromDirection, Node to, Point toPoint, LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path... viaPaths)
  {
    // Without an explicit point, the node's position from getNodePosition is used. The other node
    // overloads do the same.
    if (toPoint == null)
      toPoint = getNodePosition(to);

    return findRouteThroughPaths(factory, new PathRouteLocation(from, fromOffset, units, fromDirection), new XYZRouteLocation(to, new Position(toPoint)), units, nodeFilter, pathFilter, viaPaths);
  }

  public RouteData find(IPathFinderProviderFactory factory, Node from, Path to, double toOffset, LengthUnits units)
  {
    return find(factory, from, null, to, toOffset, null, units, null, null);
  }

  public RouteData find(IPathFinderProviderFactory factory, Node from, Point fromPoint, Path to, double toOffset, PathMovementDirection toDirection, LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path... viaPaths)
  {
    if (fromPoint == null)
      fromPoint = getNodePosition(from);

    return findRouteThroughPaths(factory, new XYZRouteLocation(from, new Position(fromPoint)), new PathRouteLocation(to, toOffset, units, toDirection), units, nodeFilter, pathFilter, viaPaths);
  }

  public RouteData find(IPathFinderProviderFactory factory, Node first, Node second, LengthUnits units)
  {
    return find(factory, first, null, second, null, units, null, null);
  }

  public RouteData find(IPathFinderProviderFactory factory, Node first, Point firstPoint, Node second, Point secondPoint, LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path... viaPaths)
  {
    if (firstPoint == null)
      firstPoint = getNodePosition(first);

    if (secondPoint == null)
      secondPoint = getNodePosition(second);

    return findRouteThroughPaths(factory, new XYZRouteLocation(first, new Position(firstPoint)), new XYZRouteLocation(second, new Position(secondPoint)), units, nodeFilter, pathFilter, viaPaths);
  }

  private RouteData findRouteThroughPaths(IPathFinderProviderFactory factory, IRouteLocation from, IRouteLocation to, LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path... viaPaths)
  {
    // No via paths means one direct search between the two locations.
    if (viaPaths == null || viaPaths.length == 0)
      return findRouteByLocations(factory, from, to, units, nodeFilter, pathFilter);

    // vertices holds the current layer, meaning the vertices reached so far. copy is a reused
    // buffer holding the previous layer while the next layer is built. RouteVertex does not
    // override equals, so the set compares by identity.
    Set<RouteVertex> vertices = new HashSet<>();
    List<RouteVertex> copy = new ArrayList<>();

    RouteVertex start = new RouteVertex(from);
    vertices.add(start);

    for (Path viaPath : viaPaths)
    {
      // Each via path can be entered forward at offset 0, or backward from its full length when it
      // is bidirectional, so a layer has at most two vertices.
      RouteVertex forward = new RouteVertex(new PathRouteLocation(viaPath, 0, units, PathMovementDirection.FORWARD));
      RouteVertex backward = null;
      if (viaPath.isBidirectional())
        backward = new RouteVertex(new PathRouteLocation(viaPath, viaPath.length(units), units, PathMovementDirection.BACKWARD));

      copy.clear();
      copy.addAll(vertices);
      vertices.clear();

      for (RouteVertex prev : copy)
      {
        // Keeps the leg off the via path being targeted and off the previous vertex's path, so the
        // leg cannot run along either path itself. The caller's filter still applies afterwards.
        Predicate<Path> pathFilterInner = path -> {
          if (forward.location instanceof PathRouteLocation && ((PathRouteLocation)forward.location).getPath() == path)
            return false;
          if (prev.location instanceof PathRouteLocation && ((PathRouteLocation)prev.location).getPath() == path)
            return false;

          //call another path filter if defined
          return pathFilter == null || pathFilter.test(path);
        };

        // Only reached targets join the next layer. A previous vertex that reaches nothing gets no
        // edge and drops out.
        RouteData prevForwardRoute = findRouteByLocations(factory, prev.location, forward.location, units, nodeFilter, pathFilterInner);
        if (prevForwardRoute != null)
        {
          RouteEdge edge = new RouteEdge(prevForwardRoute);
          edge.from = prev;
          edge.to = forward;
          prev.edges.add(edge);
          vertices.add(forward);
        }

        if (backward != null)
        {
          RouteData prevBackwardRoute = findRouteByLocations(factory, prev.location, backward.location, units, nodeFilter, pathFilterInner);
          if (prevBackwardRoute != null)
          {
            RouteEdge edge = new RouteEdge(prevBackwardRoute);
            edge.from = prev;
            edge.to = backward;
            prev.edges.add(edge);
            vertices.add(backward);
          }
        }
      }

      // no prev vertices found, stop
      if (vertices.isEmpty())
        return null;
    }

    // For example, with start S, a bidirectional via A and a one-way via B, the layers are {A
    // forward, A backward} and then {B forward}. Finish edges come only from B forward, and A*
    // picks the cheaper of S to A forward to B forward, or S to A backward to B forward.
    RouteVertex finish = new RouteVertex(to);

    // set back path filter, check to don't add edges to the same path as on
    // previous of next stage
    int addedToFinish = 0;

    for (RouteVertex prev : vertices)
    {
      // Same exclusion as for the via layers, with finish taking the place of the targeted via
      // path.
      Predicate<Path> pathFilterInner = path -> {
        if (finish.location instanceof PathRouteLocation && ((PathRouteLocation)finish.location).getPath() == path)
          return false;
        if (prev.location instanceof PathRouteLocation && ((PathRouteLocation)prev.location).getPath() == path)
          return false;

        //call another path filter if defined
        return pathFilter == null || pathFilter.test(path);
      };

      // to is the same location that finish wraps, so it is passed directly.
      RouteData finalRoute = findRouteByLocations(factory, prev.location, to, units, nodeFilter, pathFilterInner);
      if (finalRoute != null)
      {
        addedToFinish++;
        RouteEdge edge = new RouteEdge(finalRoute);
        edge.from = prev;
        edge.to = finish;
        prev.edges.add(edge);
      }
    }

    // cant reach final node
    if (addedToFinish == 0)
      return null;

    // The search runs over the graph built above, from start to finish, using only what
    // RouteGraphProvider reports.
    GraphRoute route = aStar.compute(provider, start, finish, null, null);

    // no route found
    if (route == null)
      return null;

    RouteData routeData = new RouteData();
    // Edges come back as plain objects; the double cast treats them as RouteEdge, and their
    // sub-routes are joined in the order returned.
    for (RouteEdge edge : (List<RouteEdge>) (List) route.getEdges())
      routeData.add(edge.data);

    return routeData;
  }

  /**
   * Dispatches each of the four combinations of path and XYZ locations to the matching findRoute
   * overload. Any other location type throws.
   */
  private RouteData findRouteByLocations(IPathFinderProviderFactory factory, IRouteLocation from, IRouteLocation to, LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter)
  {
    if (from instanceof PathRouteLocation && to instanceof PathRouteLocation)
    {
      PathRouteLocation fromPath = (PathRouteLocation) from;
      PathRouteLocation toPath = (PathRouteLocation) to;
      return findRoute(factory, (Path) fromPath.getPath(), fromPath.getOffset(units), fromPath.getDirection(), (Path) toPath.getPath(), toPath.getOffset(units), toPath.getDirection(), units, nodeFilter, pathFilter);
    }

    if (from instanceof PathRouteLocation && to instanceof XYZRouteLocation)
    {
      PathRouteLocation fromPath = (PathRouteLocation) from;
      XYZRouteLocation toXYZ = (XYZRouteLocation) to;
      return findRoute(factory, (Path) fromPath.getPath(), fromPath.getOffset(units), fromPath.getDirection(), (Node) toXYZ.getNetworkElement(), toXYZ.getPosition(), units, nodeFilter, pathFilter);
    }

    if (from instanceof XYZRouteLocation && to instanceof PathRouteLocation)
    {
      XYZRouteLocation fromXYZ = (XYZRouteLocation) from;
      PathRouteLocation toPath =(PathRouteLocation) to;
      return findRoute(factory, (Node) fromXYZ.getNetworkElement(), fromXYZ.getPosition(), (Path) toPath.getPath(), toPath.getOffset(units), toPath.getDirection(), units, nodeFilter, pathFilter);
    }

    if (from instanceof XYZRouteLocation && to instanceof XYZRouteLocation)
    {
      XYZRouteLocation fromXYZ = (XYZRouteLocation) from;
      XYZRouteLocation toXYZ = (XYZRouteLocation) to;
      return findRoute(factory, (Node) fromXYZ.getNetworkElement(), fromXYZ.getPosition(), (Node) toXYZ.getNetworkElement(), toXYZ.getPosition(), units, nodeFilter, pathFilter);
    }

    throw new RuntimeException("Unsupported location type");
  }

  /**
   * Supplies the node position used whenever a caller gives no explicit point for a node endpoint.
   */
  private Position getNodePosition(Node n)
  {
    return n.getPosition(n.getSpace().uniform_discr(Integer.MAX_VALUE - 1), Integer.MAX_VALUE, null);
  }
}
