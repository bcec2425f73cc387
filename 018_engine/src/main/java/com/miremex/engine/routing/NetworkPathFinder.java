/*
 * Finds routes on a general node-and-path network between path offsets and nodes, optionally
 * through an ordered list of waypoint paths. Every public overload wraps its two ends in
 * PathEndpoint or NodeEndpoint values and calls findWaypointRoute. Without waypoints that is one
 * findDirectRoute call, which picks the matching inherited findRoute overload. With waypoints it
 * builds a layered graph and runs the inherited aStar over it through RouteGraphProvider. The
 * graph has one vertex per entry direction of each waypoint and edges carrying the RouteData of
 * each leg; the legs along the chosen edges are concatenated.
 */
package com.miremex.engine.routing;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Supports finding routes on networks with paths which links nodes.
 */
public class NetworkPathFinder extends AbstractNetworkPathFinder<Node, Path> {

    /**
     * Shared by all waypoint searches. It keeps no graph itself, since vertices and edges arrive
     * as the RouteVertex and RouteEdge objects passed to each compute call.
     */
    private final IAStarProvider searchProvider = new RouteGraphProvider();

    /**
     * Builds a new NetworkRoutingProvider for each request from the given agents and points.
     */
    @Override
    protected IAStarProvider getAStarProvider(Object rootAgent, Point origin, Object destinationAgent, Point destination) {
        return new com.miremex.engine.internal.routing.NetworkRoutingProvider(rootAgent, origin, destinationAgent, destination);
    }

    public RouteData find(Path path, double offset, Path targetPath, double targetOffset, LengthUnits units) {
        return findRoute(path, offset, targetPath, targetOffset, units, null, null);
    }

    /**
     * Each direction argument is stored in its PathEndpoint and later passed unchanged to
     * findRoute in that endpoint's direction slot.
     */
    public RouteData find(Path path, double offset, PathMovementDirection prohibitedDirection, Path targetPath, double targetOffset, PathMovementDirection prohibitedTargetDirection,
                          LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path ... waypoints) {
        return findWaypointRoute(
                new PathEndpoint(path, offset, prohibitedDirection),
                new PathEndpoint(targetPath, targetOffset, prohibitedTargetDirection),
                units, nodeFilter, pathFilter,
                waypoints
        );
    }


    /**
     * Null direction, sub-point and filters are forwarded as null, and the empty waypoint list
     * leads to a single direct leg.
     */
    public RouteData find(Path path, double offset, Node targetNode, LengthUnits units) {
        return find(path, offset, null, targetNode, null, units, null, null);
    }

    public RouteData find(Path path, double offset, PathMovementDirection prohibitedDirection, Node targetNode, Point targetSubPoint,
                          LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path ... waypoints) {
        return findWaypointRoute(
                new PathEndpoint(path, offset, prohibitedDirection),
                new NodeEndpoint(targetNode, targetSubPoint),
                units, nodeFilter, pathFilter,
                waypoints
        );
    }

    public RouteData find(Node sourceNode, Path path, double offset, LengthUnits units) {
        return find(sourceNode, null, path, offset, null, units, null, null);
    }

    public RouteData find(Node sourceNode, Point sourceSubPoint, Path path, double offset, PathMovementDirection prohibitedDirection,
                          LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path ... waypoints) {
        return findWaypointRoute(
                new NodeEndpoint(sourceNode, sourceSubPoint),
                new PathEndpoint(path, offset, prohibitedDirection),
                units, nodeFilter, pathFilter,
                waypoints
        );
    }

    public RouteData find(Node sourceNode, Node targetNode, LengthUnits units) {
        return find(sourceNode, null, targetNode, null, units, null, null);
    }

    public RouteData find(Node sourceNode, Point sourceSubPoint, Node targetNode, Point targetSubPoint,
                          LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter, Path ... waypoints) {
        return findWaypointRoute(
                new NodeEndpoint(sourceNode, sourceSubPoint),
                new NodeEndpoint(targetNode, targetSubPoint),
                units, nodeFilter, pathFilter,
                waypoints);
    }


    /**
     * Builds the graph one layer at a time, with previousLevel holding the vertices reached so far
     * and starting with the source. For each waypoint, every reached vertex tries a leg to the
     * waypoint's forward vertex and, on a bidirectional path, to its backward vertex. Only
     * vertices that got at least one incoming leg form the next layer. An empty layer means no
     * route exists, so null is returned before any A* run.
     */
    private RouteData findWaypointRoute(RouteEndpoint source, RouteEndpoint target, LengthUnits units, Predicate<Node> nodeFilter,
                        Predicate<Path> pathFilter, Path ... waypoints) {
        if (waypoints == null || waypoints.length == 0) {
            return findDirectRoute(source, target, units, nodeFilter, pathFilter);
        }

        // RouteVertex does not override equals or hashCode, so the set compares by identity. A
        // waypoint vertex reached from several predecessors therefore appears once in the next
        // layer.
        Set<RouteVertex> previousLevel = new HashSet<>();
        // Snapshot of the current layer, needed because previousLevel is cleared and refilled
        // while the snapshot is iterated.
        List<RouteVertex> tmp = new ArrayList<>();

        RouteVertex originVertex = new RouteVertex(source);
        previousLevel.add(originVertex);

        for (Path waypoint : waypoints) {
            // The forward entry is offset 0 with FORWARD. A bidirectional waypoint also gets an
            // entry at its full length with BACKWARD; for example, a 30 m path yields vertices at
            // 0 and 30.
            RouteVertex forwardVertex = new RouteVertex(new PathEndpoint(waypoint, 0, PathMovementDirection.FORWARD));
            RouteVertex backwardVertex = null;
            if (waypoint.isBidirectional()) {
                backwardVertex = new RouteVertex(new PathEndpoint(waypoint, waypoint.length(units), PathMovementDirection.BACKWARD));
            }
            tmp.clear();
            tmp.addAll(previousLevel);
            previousLevel.clear();

            for (RouteVertex item : tmp) {
                // Stops the leg from using the waypoint path itself or the predecessor's own path
                // as an intermediate path, compared by reference. Other paths then go through the
                // caller's pathFilter, if one was given.
                Predicate<Path> internalFilter = path -> {
                    if (forwardVertex.location instanceof PathEndpoint) {
                        if (((PathEndpoint) forwardVertex.location).path == path) {
                            return false;
                        }
                    }
                    if (item.location instanceof PathEndpoint) {
                        if (((PathEndpoint) item.location).path == path) {
                            return false;
                        }
                    }
                    return pathFilter == null || pathFilter.test(path);
                };
                // The edge is stored only on its predecessor. RouteEdge keeps both ends so the
                // provider can resolve either side.
                RouteData routeData = findDirectRoute(item.location, forwardVertex.location, units, nodeFilter, internalFilter);
                if (routeData != null) {
                    RouteEdge routeEdge = new RouteEdge(routeData);
                    routeEdge.from = item;
                    routeEdge.to = forwardVertex;
                    item.edges.add(routeEdge);
                    previousLevel.add(forwardVertex);
                }
                if (backwardVertex != null) {
                    RouteData reversedRouteData = findDirectRoute(item.location, backwardVertex.location, units, nodeFilter, internalFilter);
                    if (reversedRouteData != null) {
                        RouteEdge routeEdge = new RouteEdge(reversedRouteData);
                        routeEdge.from = item;
                        routeEdge.to = backwardVertex;
                        item.edges.add(routeEdge);
                        previousLevel.add(backwardVertex);
                    }
                }
            }
            // No predecessor reached this waypoint in either direction.
            if (previousLevel.isEmpty()) {
                return null;
            }
        }

        // The target gets its own vertex, and every vertex in the last layer tries one leg to it.
        RouteVertex destinationVertex = new RouteVertex(target);

        boolean connected = false;

        for (RouteVertex item : previousLevel) {
            // Same exclusion as for waypoint legs, with the destination's path taking the place of
            // the waypoint path.
            Predicate<Path> internalFilter = path -> {
                if (destinationVertex.location instanceof PathEndpoint) {
                    if (((PathEndpoint) destinationVertex.location).path == path) {
                        return false;
                    }
                }
                if (item.location instanceof PathEndpoint) {
                    if (((PathEndpoint) item.location).path == path) {
                        return false;
                    }
                }
                return pathFilter == null || pathFilter.test(path);
            };

            RouteData routeData = findDirectRoute(item.location, destinationVertex.location, units, nodeFilter, internalFilter);
            if (routeData != null) {
                RouteEdge routeEdge = new RouteEdge(routeData);
                routeEdge.from = item;
                routeEdge.to = destinationVertex;
                item.edges.add(routeEdge);
                connected = true;
            }
        }

        // No final leg exists, so the search is skipped.
        if (!connected) {
            return null;
        }

        // Edge scores are leg lengths in meters and the other scores are zero, so the chosen chain
        // has the least total length. For example, legs of 10 + 8 m through the forward entry beat
        // 6 + 15 m through the backward entry (18 m against 21 m).
        GraphRoute route = aStar.compute(
                searchProvider,
                originVertex,
                destinationVertex, null, null
        );

        if (route == null) {
            return null;
        }
        RouteData result = new RouteData();
        // Every edge in the graph is a RouteEdge built above, so the raw cast holds. Their
        // RouteData are appended in the order getEdges lists them.
        for (RouteEdge edge : (List<RouteEdge>) (List) route.getEdges()) {
            result.add(edge.routeData);
        }
        return result;
    }

    /**
     * Maps each of the four source and target kind pairs to the matching findRoute overload, and a
     * NodeEndpoint passes its sub-point, which may be null. A null endpoint matches no branch and
     * reaches the exception.
     */
    private RouteData findDirectRoute(RouteEndpoint source, RouteEndpoint target, LengthUnits units, Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        if (source instanceof PathEndpoint && target instanceof PathEndpoint) {
            PathEndpoint src = (PathEndpoint) source;
            PathEndpoint trg = (PathEndpoint) target;
            return findRoute(src.path, src.offset, src.direction, trg.path, trg.offset, trg.direction, units, nodeFilter, pathFilter);
        }

        if (source instanceof PathEndpoint && target instanceof NodeEndpoint) {
            PathEndpoint src = (PathEndpoint) source;
            NodeEndpoint trg = (NodeEndpoint) target;
            return findRoute(src.path, src.offset, src.direction, trg.node, trg.point, units, nodeFilter, pathFilter);
        }

        if (source instanceof NodeEndpoint && target instanceof PathEndpoint) {
            NodeEndpoint src = (NodeEndpoint) source;
            PathEndpoint trg = (PathEndpoint) target;
            return findRoute(src.node, src.point, trg.path, trg.offset, trg.direction, units, nodeFilter, pathFilter);
        }

        if (source instanceof NodeEndpoint && target instanceof NodeEndpoint) {
            NodeEndpoint src = (NodeEndpoint) source;
            NodeEndpoint trg = (NodeEndpoint) target;
            return findRoute(src.node, src.point, trg.node, trg.point, units, nodeFilter, pathFilter);
        }

        throw new RuntimeException("Unsupported location type");
    }


    private interface RouteEndpoint {

    }

    /**
     * A position on a path plus a direction that is handed to findRoute unchanged.
     */
    private class PathEndpoint implements RouteEndpoint {

        final Path path;
        final double offset;
        final PathMovementDirection direction;

        public PathEndpoint(Path path, double offset, PathMovementDirection direction) {
            this.path = path;
            this.offset = offset;
            this.direction = direction;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" +
                    "path=" + (path == null ? null : path.getName()) +
                    ", offset=" + offset +
                    ", direction=" + direction +
                    '}';
        }

    }

    private class NodeEndpoint implements RouteEndpoint {

        final Node node;
        final Point point;

        public NodeEndpoint(Node node, Point point) {
            this.node = node;
            this.point = point;
        }

    }

    /**
     * Presents the layered graph to aStar, with RouteVertex objects as vertices and RouteEdge
     * objects as edges.
     */
    private class RouteGraphProvider implements IAStarProvider {
        @Override
        public List<Object> getOutgoingEdges(Object source, Object target) {
            RouteVertex vertex = (RouteVertex) source;
            return new ArrayList<Object>(vertex.edges);
        }

        @Override
        public List<Object> getOppositeVertices(Object vertex, Object edge) {
            RouteEdge routeEdge = (RouteEdge) edge;
            if (routeEdge.from == vertex) {
                return Collections.<Object>singletonList(routeEdge.to);
            }
            if (routeEdge.to == vertex) {
                return Collections.<Object>singletonList(routeEdge.from);
            }
            throw new RuntimeException();
        }

        @Override
        public double getEdgeScore(Object edge, Object source, Object target) {
            return ((RouteEdge) edge).routeData.distance(LengthUnits.METER);
        }

        /**
         * Zero vertex and heuristic scores leave edge lengths as the only cost.
         */
        @Override
        public double getVertexScore(Object origin, Object currentEdge, Object vertex) {
            return 0;
        }

        @Override
        public double getHeuristicScore(Object vertex, Object destination) {
            return 0;
        }
    }

    /**
     * edges is filled while the layers are built. It stays empty for the destination and for any
     * vertex with no onward leg.
     */
    private class RouteVertex {

        final RouteEndpoint location;

        List<RouteEdge> edges = new ArrayList<>();

        public RouteVertex(RouteEndpoint location) {
            this.location = location;
        }
    }

    private class RouteEdge {

        final RouteData routeData;

        /**
         * Both ends are set right after construction in findWaypointRoute.
         */
        RouteVertex from;
        RouteVertex to;

        RouteEdge(RouteData routeData) {
            this.routeData = routeData;
        }
    }
}
