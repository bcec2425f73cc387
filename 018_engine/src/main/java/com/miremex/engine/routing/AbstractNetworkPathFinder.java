/*
 * Builds routes through a network of nodes joined by paths, where each end of a route is either a
 * node with an optional free point or an offset on a path. The protected findRoute overloads try
 * each allowed movement direction at path ends, route every case through a private helper, and
 * keep the shortest result by distance. The helpers reduce each case to a node-to-node search run
 * by the shared AStar with a subclass-supplied provider. They then wrap the search result with
 * path movements along the start or end path, node transfers where one path hands over to another,
 * and plain movements to or from free points. A null result means no route exists under the given
 * filters and directions.
 */
package com.miremex.engine.routing;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.IMarkupSegment;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.routing.astar.AStar;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public abstract class AbstractNetworkPathFinder<Node extends INode<Node, Path>, Path extends IPath<Node>> {

    /**
     * A single A* instance belongs to each finder and is used by every search made through
     * findRouteData.
     */
    protected final AStar aStar = new AStar();

    /**
     * Subclasses supply this for each node-to-node search; both end nodes and their optional free
     * points are passed so the provider can depend on them.
     */
    protected abstract IAStarProvider getAStarProvider(Node from, Point ptFrom, Node to, Point ptTo);

    /**
     * Passes null for both directions, so all four direction combinations are tried.
     */
    protected RouteData findRoute(Path from, double fromOffset,
                                  Path to, double offsetTo, LengthUnits unit, Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        return findRoute(from, fromOffset, null, to, offsetTo, null, unit, nodeFilter, pathFilter);
    }

    /**
     * A null direction means either direction is allowed. Each allowed pair of start and end
     * directions is routed separately, failures (null) are dropped, and the shortest remaining
     * route is returned, or null if there is none. The pairs are tried in the order FF, FB, BF,
     * BB, and this order settles ties because findShortestRoute keeps the first of equal
     * distances.
     */
    protected RouteData findRoute(Path from, double fromOffset, PathMovementDirection fromDir,
                                  Path to, double offsetTo, PathMovementDirection toDir, LengthUnits unit,
                                  Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        List<RouteData> routes = new ArrayList<>(4);
        RouteData routeData;
        if ((fromDir == null || fromDir == PathMovementDirection.FORWARD) && (toDir == null || toDir == PathMovementDirection.FORWARD)) {
            routeData = routeBetweenPaths(from, fromOffset, PathMovementDirection.FORWARD, to, offsetTo, PathMovementDirection.FORWARD, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }

        if ((fromDir == null || fromDir == PathMovementDirection.FORWARD) && (toDir == null || toDir == PathMovementDirection.BACKWARD)) {
            routeData = routeBetweenPaths(from, fromOffset, PathMovementDirection.FORWARD, to, offsetTo, PathMovementDirection.BACKWARD, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }

        if ((fromDir == null || fromDir == PathMovementDirection.BACKWARD) && (toDir == null || toDir == PathMovementDirection.FORWARD)) {
            routeData = routeBetweenPaths(from, fromOffset, PathMovementDirection.BACKWARD, to, offsetTo, PathMovementDirection.FORWARD, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }

        if ((fromDir == null || fromDir == PathMovementDirection.BACKWARD) && (toDir == null || toDir == PathMovementDirection.BACKWARD)) {
            routeData = routeBetweenPaths(from, fromOffset, PathMovementDirection.BACKWARD, to, offsetTo, PathMovementDirection.BACKWARD, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }

        return findShortestRoute(routes, unit);
    }

    /**
     * Tries leaving the path forward and, where allowed, backward, and returns the shorter of the
     * routes to the node, or null.
     */
    protected RouteData findRoute(Path path, double offset, PathMovementDirection pathDir,
                                  Node to, Point ptTo, LengthUnits unit,
                                  Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        List<RouteData> routes = new ArrayList<>(2);
        RouteData routeData;
        if (pathDir == null || pathDir == PathMovementDirection.FORWARD) {
            routeData = routeFromPathToNode(path, offset, PathMovementDirection.FORWARD, to, ptTo, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }
        if (pathDir == null || pathDir == PathMovementDirection.BACKWARD) {
            routeData = routeFromPathToNode(path, offset, PathMovementDirection.BACKWARD, to, ptTo, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }
        return findShortestRoute(routes, unit);
    }

    /**
     * Tries entering the target path in each allowed direction; entering backward only succeeds on
     * a bidirectional path.
     */
    protected RouteData findRoute(Node from, Point ptFrom,
                                  Path to, double offset, PathMovementDirection pathDir, LengthUnits unit,
                                  Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        List<RouteData> routes = new ArrayList<>(2);
        RouteData routeData;
        if (pathDir == null || pathDir == PathMovementDirection.FORWARD) {
            routeData = routeFromNodeToPath(from, ptFrom, to, offset, PathMovementDirection.FORWARD, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }
        if (pathDir == null || pathDir == PathMovementDirection.BACKWARD) {
            routeData = routeFromNodeToPath(from, ptFrom, to, offset, PathMovementDirection.BACKWARD, unit, nodeFilter, pathFilter);
            if (routeData != null) {
                routes.add(routeData);
            }
        }
        return findShortestRoute(routes, unit);
    }

    protected RouteData findRoute(Node from, Point ptFrom,
                                  Node to, Point ptTo, LengthUnits unit,
                                  Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        // When from and to are the same node, no search runs and the route is either empty or a
        // single plain movement between the two points.
        if (from == to) {
            RouteData routeData = new RouteData();
            if (ptFrom != null && ptTo != null) {
                routeData.addPlainMovement(from, ptFrom, ptTo);
            }
            return routeData;
        } else {
            RouteData route = findRouteData(from, ptFrom, to, ptTo, unit, nodeFilter, pathFilter);
            if (route == null) {
                return null;
            }
            // Plain movements are attached only to a non-empty search result, so an empty route
            // comes back without them even when points were given.
            if (!route.isEmpty()) {
                if (ptFrom != null) {
                    IMovement firstMovement = route.getFirstMovement();
                    // The leading plain movement runs from ptFrom to the position where the first
                    // network movement begins, and it is inserted at the front.
                    PlainMovement startMovement = RouteData.createPlainMovement(from, ptFrom, getSourcePosition(firstMovement, unit));
                    route.addMovement(0, startMovement);
                }
                if (ptTo != null) {
                    IMovement lastMovement = route.getLastMovement();
                    route.addPlainMovement(to, getTargetPosition(lastMovement, unit), ptTo);
                }
            }
            return route;
        }
    }

    private RouteData routeBetweenPaths(Path from, double fromOffset, PathMovementDirection fromDir,
                                        Path to, double toOffset, PathMovementDirection toDir, LengthUnits unit,
                                        Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        // Entering the target backward means travelling from its target node toward its source,
        // which requires a bidirectional path.
        if (toDir == PathMovementDirection.BACKWARD && !to.isBidirectional()) {
            return null;
        }
        // Staying on one path is allowed only when the target offset lies ahead in the movement
        // direction. Moving forward from 2 to 5 gives the single movement 2 to 5, while moving
        // forward from 5 to 2 falls through to a route through the network.
        if (from == to && fromDir == toDir && (fromDir == PathMovementDirection.FORWARD && fromOffset <= toOffset || fromDir == PathMovementDirection.BACKWARD && fromOffset >= toOffset)) {
            return new RouteData(RouteData.createPathMovement(to, fromOffset, toOffset, unit));
        } else {
            // This is the node where the target path is entered: its source when moving forward
            // (entry at offset 0), or its target when moving backward (entry at its length).
            Node nodeTo = toDir == PathMovementDirection.FORWARD ? to.getSource() : to.getTarget();
            if (nodeTo != null && (nodeFilter == null || nodeFilter.test(nodeTo))) {
                RouteData route = routeFromPathToNode(from, fromOffset, fromDir, nodeTo, null, unit, nodeFilter, pathFilter);
                if (route == null) {
                    return null;
                } else {
                    // A transfer at nodeTo is added from the last path travelled onto the target
                    // path. When the route is empty and the start path differs from the target,
                    // the transfer goes straight from the start path.
                    if (!route.isEmpty()) {
                        IMovement lastMovement = route.getLastMovement();
                        if (lastMovement.getType() == MovementType.PATH && lastMovement.getNetworkElement() instanceof IPath) {
                            route.addNodeTransferMovement(nodeTo, ((PathMovement) lastMovement).getPath(), to);
                        }
                    } else if (from != to) {
                        route.addNodeTransferMovement(nodeTo, from, to);
                    }

                    // The final leg runs along the target path from its entry end to toOffset.
                    route.addPathMovement(to, toDir == PathMovementDirection.FORWARD ? 0.0D : to.length(unit), toOffset, unit);
                    return route;
                }
            } else {
                return null;
            }
        }
    }

    private RouteData routeFromPathToNode(Path from, double fromOffset, PathMovementDirection fromDir,
                                          Node to, Point ptTo, LengthUnits unit,
                                          Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        // Leaving backward means heading for the source node, which requires a bidirectional path.
        if (fromDir == PathMovementDirection.BACKWARD && !from.isBidirectional()) {
            return null;
        } else {
            // This is the node reached by running off the end of the start path: its target when
            // moving forward, its source when moving backward.
            Node nodeFrom = fromDir == PathMovementDirection.FORWARD ? from.getTarget() : from.getSource();
            if (nodeFrom == null) {
                return null;
            } else if (nodeFrom == to) {
                RouteData routeData = new RouteData();
                routeData.addPathMovement(from, fromOffset, fromDir == PathMovementDirection.FORWARD ? from.length(unit) : 0.0D, unit);
                if (ptTo != null) {
                    routeData.addPlainMovement(to, fromDir == PathMovementDirection.FORWARD ? from.getEndPoint() : from.getStartPoint(), ptTo);
                }
                return routeData;
            } else if (nodeFilter != null && !nodeFilter.test(nodeFrom)) {
                return null;
            } else {
                RouteData routeData = findRouteData(nodeFrom, null, to, ptTo, unit, nodeFilter, pathFilter);
                if (routeData == null) {
                    return null;
                } else {
                    if (!routeData.isEmpty()) {
                        if (ptTo != null) {
                            IMovement lastMovement = routeData.getLastMovement();
                            routeData.addPlainMovement(to, getTargetPosition(lastMovement, unit), ptTo);
                        }

                        // The front insertions are ordered so that the final sequence is: start
                        // path movement, node transfer onto the first searched path, the searched
                        // movements, then the plain movement to ptTo.
                        IMovement firstMovement = routeData.getFirstMovement();
                        if (firstMovement.getType() == MovementType.PATH && firstMovement.getNetworkElement() instanceof IPath) {
                            PathMovement pathMovement = (PathMovement) firstMovement;
                            NodeTransferMovement nodeTransferMovement = RouteData.createNodeTransferMovement(nodeFrom, from, pathMovement.getPath());
                            routeData.addMovement(0, nodeTransferMovement);
                        }
                    }

                    // This is inserted at index 0 last so that it ends up first, ahead of the
                    // transfer inserted above.
                    PathMovement pathMovement = RouteData.createPathMovement(from, fromOffset, fromDir == PathMovementDirection.FORWARD ? from.length(unit) : 0.0D, unit);
                    routeData.addMovement(0, pathMovement);
                    return routeData;
                }
            }
        }
    }

    private RouteData routeFromNodeToPath(Node from, Point ptFrom,
                                          Path to, double toOffset, PathMovementDirection toDir, LengthUnits unit,
                                          Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        if (toDir == PathMovementDirection.BACKWARD && !to.isBidirectional()) {
            return null;
        } else {
            // This is the entry node of the target path, chosen the same way as in
            // routeBetweenPaths.
            Node nodeTo = toDir == PathMovementDirection.FORWARD ? to.getSource() : to.getTarget();
            if (nodeTo == null) {
                return null;
            } else if (from == nodeTo) {
                RouteData routeData = new RouteData();
                if (ptFrom != null) {
                    routeData.addPlainMovement(from, ptFrom, toDir == PathMovementDirection.FORWARD ? to.getStartPoint() : to.getEndPoint());
                }

                routeData.addPathMovement(to, toDir == PathMovementDirection.FORWARD ? 0.0D : to.length(unit), toOffset, unit);
                return routeData;
            } else {
                if (nodeFilter != null && !nodeFilter.test(nodeTo)) {
                    return null;
                }
                // The search is run with no end point, because the route continues onto the path
                // rather than stopping at a free point.
                RouteData routeData = findRouteData(from, ptFrom, nodeTo, null, unit, nodeFilter, pathFilter);
                if (routeData == null) {
                    return null;
                } else {
                    if (!routeData.isEmpty()) {
                        if (ptFrom != null) {
                            IMovement firstMovement = routeData.getFirstMovement();
                            PlainMovement startMovement = RouteData.createPlainMovement(from, ptFrom, getSourcePosition(firstMovement, unit));
                            routeData.addMovement(0, startMovement);
                        }

                        IMovement lastMovement = routeData.getLastMovement();
                        if (lastMovement.getType() == MovementType.PATH && lastMovement.getNetworkElement() instanceof IPath) {
                            PathMovement pathMovement = (PathMovement) lastMovement;
                            routeData.addNodeTransferMovement(nodeTo, pathMovement.getPath(), to);
                        }
                    }

                    routeData.addPathMovement(to, toDir == PathMovementDirection.FORWARD ? 0.0D : to.length(unit), toOffset, unit);
                    return routeData;
                }
            }
        }
    }

    protected RouteData findRouteData(Node from, Point ptFrom,
                                      Node to, Point ptTo, LengthUnits unit,
                                      Predicate<Node> nodeFilter, Predicate<Path> pathFilter) {
        // The raw Predicate casts pass the typed filters to AStar. A null GraphRoute means no
        // route was found, and it is passed on as null.
        GraphRoute graphRoute = aStar.compute(getAStarProvider(from, ptFrom, to, ptTo), from, to, (Predicate) nodeFilter, (Predicate) pathFilter);
        if (graphRoute == null) {
            return null;
        }
        return createRouteData(graphRoute, unit);
    }

    protected RouteData createRouteData(GraphRoute graphRoute, LengthUnits unit) {
        RouteData routeData = new RouteData();
        // Edge i joins vertex i to vertex i+1, so the vertex list is expected to be one entry
        // longer than the edge list.
        for (int i = 0; i < graphRoute.getEdges().size(); ++i) {
            Object src = graphRoute.getVertices().get(i);
            Object dst = graphRoute.getVertices().get(i + 1);
            IPath path = (IPath) graphRoute.getEdges().get(i);
            IPath prevPath = i == 0 ? null : (IPath) graphRoute.getEdges().get(i - 1);

            // An edge between two connected ports must be null and becomes a port movement; a
            // non-null path there throws.
            if (src instanceof NetworkPort && dst instanceof NetworkPort && arePortsConnected((NetworkPort) src, (NetworkPort) dst)) {
                if (path != null) {
                    throw new RuntimeException();
                }
                routeData.addPortMovement((NetworkPort) src, (NetworkPort) dst);
            } else {
                Objects.requireNonNull(path);
                // A node transfer is added only when the previous edge was a path, so no transfer
                // follows the first edge or a port hop.
                if (prevPath != null) {
                    routeData.addNodeTransferMovement((INode) src, prevPath, path);
                }
                // The direction along the path comes from which end src and dst are. For a path of
                // length 10 entered at its target and left at its source, start is 10 and end is
                // 0, which is a backward run. A ConveyorSpur at either end uses its item enter
                // offset instead.
                double start = src instanceof ConveyorSpur ? ((ConveyorSpur) src).getItemEnterOffset(unit) : src == path.getTarget() ? path.length(unit) : 0;
                double end = path.length(unit);
                end = dst instanceof ConveyorSpur ? ((ConveyorSpur) dst).getItemEnterOffset(unit) : dst == path.getSource() ? 0 : path.length(unit);
                routeData.addPathMovement(path, start, end, unit);
            }
        }
        return routeData;
    }

    // Ports are connected directly when paired, or when both are paired with ports of the same or a linked lift
    private boolean arePortsConnected(MarkupPort src, MarkupPort dest) {
        if (src.getPairedPort() == dest) {
            return true;
        }
        MarkupPort pairedPort = src.getPairedPort();
        MarkupPort pairedPort2 = dest.getPairedPort();
        if (pairedPort instanceof LiftPortImpl && pairedPort2 instanceof LiftPortImpl) {
            LiftPortImpl lp1 = (LiftPortImpl) pairedPort;
            LiftPortImpl lp2 = (LiftPortImpl) pairedPort2;
            Lift l1 = lp1.getLift();
            Lift l2 = lp2.getLift();
            // When l1 and l2 differ, only the landings of l1 are searched, so this check runs in
            // one direction.
            if (l1 == l2 || l1.getLiftLandings().contains(l2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The strict less-than keeps the first of equal distances and never picks a route whose
     * distance is infinite or NaN; an empty collection gives null.
     */
    public static RouteData findShortestRoute(Collection<RouteData> RouteData, LengthUnits unit) {
        double shortest = Double.POSITIVE_INFINITY;
        RouteData shortestRoute = null;
        for (RouteData route : RouteData) {
            double routeDist = route.distance(unit);
            if (routeDist < shortest) {
                shortest = routeDist;
                shortestRoute = route;
            }
        }

        return shortestRoute;
    }

    /**
     * Projects the point onto each segment and keeps the nearest one. The offset is the summed
     * length of the earlier segments plus the offset within that segment: with segments of length
     * 4 and 6 and the nearest point 1.5 along the second, the result is 5.5, then converted
     * through the space's scale into unit. On a tie the earlier segment wins.
     */
    protected double getOffsetOfPoint(Path p, Point p2, LengthUnits unit) {
        double leastDist = Double.POSITIVE_INFINITY;
        double currentOffset = 0;
        double pathOffset = 0;
        Point tmp = new Point();
        for (int i = 0; i < p.getSegmentCount(); i++) {
            IMarkupSegment seg = p.getSegment(i);
            double dist = seg.getNearestPoint(p2, tmp);
            if (dist < leastDist) {
                leastDist = dist;
                pathOffset = currentOffset + seg.getOffsetOfPoint(tmp.x, tmp.y);
            }
            currentOffset += seg.length();
        }

        return p.getSpace().getScale().toLengthUnits(pathOffset, unit);
    }

    /**
     * Gives where a movement begins: a plain movement's source point, the point at a path
     * movement's source offset, or a port's XYZ. Any other movement type throws.
     */
    private Position getSourcePosition(IMovement movement, LengthUnits unit) {
        Position position;
        switch (movement.getType()) {
            case PLAIN:
                PlainMovement plainMovement = (PlainMovement) movement;
                position = new Position(plainMovement.getSource());
                break;
            case PATH:
                PathMovement pathMovement = (PathMovement) movement;
                position = pathMovement.getPath().getPositionAtOffset(pathMovement.getSourceOffset(unit), unit, null);
                break;
            case PORT:
                PortMovement portMovement = (PortMovement) movement;
                position = new Position(portMovement.getSource().getXYZ());
                break;
            default:
                throw new IllegalArgumentException("Unsupported movement type " + movement.getType());
        }

        return position;
    }

    /**
     * Gives where a movement ends, using the target point, target offset or target port in the
     * same way.
     */
    private Position getTargetPosition(IMovement movement, LengthUnits unit) {
        Position position;
        switch (movement.getType()) {
            case PLAIN:
                PlainMovement plainMovement = (PlainMovement) movement;
                position = new Position(plainMovement.getTarget());
                break;
            case PATH:
                PathMovement pathMovement = (PathMovement) movement;
                position = pathMovement.getPath().getPositionAtOffset(pathMovement.getTargetOffset(unit), unit, null);
                break;
            case PORT:
                PortMovement portMovement = (PortMovement) movement;
                position = new Position(portMovement.getTarget().getXYZ());
                break;
            default:
                throw new IllegalArgumentException("Unsupported movement type " + movement.getType());
        }

        return position;
    }


    /**
     * Matches by identity (==), not equals, so contains(a, b).test(a) is true but an equal yet
     * distinct object does not match.
     */
    @SafeVarargs
   public static <T> Predicate<T> contains(T... array) {
        return t -> Arrays.stream(array).anyMatch(object -> object == t);
    }

    @SafeVarargs
    public static <T> Predicate<T> notContains(T... array) {
        return ((Predicate<T>) contains(array)).negate();
    }
}
