package com.miremex.engine.routing.finders;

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
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.MovementType;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.astar.AStar;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Base class for searching a shortest route in a graph.
 *
 * @param <N> node type
 * @param <P> path type
 */
public abstract class AbstractNetworkPathFinder<N extends INode<N, P>, P extends IPath<N>> {

    /**
     * AStar keeps all search state in locals of compute(), so one instance serves every query.
     */
    protected final AStar aStar = new AStar();

    /**
     * Finds a shortest route between source point located on source path and destination point located on destination path.
     *
     * @param isNodeAllowed   a predicate that indicates whether a node is allowed to be used in a route, or <code>null</code> if all nodes are allowed
     * @param isPathAllowed   a predicate that indicates whether a path is allowed to be used in a route, or <code>null</code> if all paths are allowed
     * @return <code>RouteData</code> or <code>null</code> if there is no route
     */
    protected RouteData findRoute(final IPathFinderProviderFactory factory, final P pathFrom, final double sourceOffset, final P destinationPath, final double destinationOffset, final LengthUnits units,
                                  final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // Null directions allow either direction at both ends.
        return this.findRoute(factory, pathFrom, sourceOffset, null, destinationPath, destinationOffset, null, units, isNodeAllowed, isPathAllowed);
    }

    /**
     * Finds a shortest route between source point located on source path and destination point located on destination path.
     *
     * @param sourceMovementDirection direction of the movement on the source path (<code>null</code> if any)
     * @param destinationMovementDirection direction of the movement on the destination path (<code>null</code> if any)
     * @param isNodeAllowed   a predicate that indicates whether a node is allowed to be used in a route, or <code>null</code> if all nodes are allowed
     * @param isPathAllowed   a predicate that indicates whether a path is allowed to be used in a route, or <code>null</code> if all paths are allowed
     * @return <code>RouteData</code> or <code>null</code> if there is no route
     */
    protected RouteData findRoute(final IPathFinderProviderFactory factory, final P pathFrom, final double sourceOffset, final PathMovementDirection sourceMovementDirection,
                                  final P pathTo, final double destinationOffset, final PathMovementDirection destinationMovementDirection, final LengthUnits units,
                                  final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // Tries each allowed pairing of source and destination direction, at most four. Null
        // directions allow all four. Combinations with no route are dropped, and the lowest scored
        // route wins. On a tie, the earlier combination in this order is kept.
        List result = new ArrayList(4);
        if ((sourceMovementDirection == null || sourceMovementDirection == PathMovementDirection.FORWARD)
                && (destinationMovementDirection == null || destinationMovementDirection == PathMovementDirection.FORWARD)) {
            RouteData routeData = this.routeBetweenPaths(factory, pathFrom, sourceOffset, PathMovementDirection.FORWARD, pathTo, destinationOffset, PathMovementDirection.FORWARD, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        if ((sourceMovementDirection == null || sourceMovementDirection == PathMovementDirection.FORWARD)
                && (destinationMovementDirection == null || destinationMovementDirection == PathMovementDirection.BACKWARD)) {
            RouteData routeData = this.routeBetweenPaths(factory, pathFrom, sourceOffset, PathMovementDirection.FORWARD, pathTo, destinationOffset, PathMovementDirection.BACKWARD, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        if ((sourceMovementDirection == null || sourceMovementDirection == PathMovementDirection.BACKWARD)
                && (destinationMovementDirection == null || destinationMovementDirection == PathMovementDirection.BACKWARD)) {
            RouteData routeData = this.routeBetweenPaths(factory, pathFrom, sourceOffset, PathMovementDirection.BACKWARD, pathTo, destinationOffset, PathMovementDirection.BACKWARD, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        if ((sourceMovementDirection == null || sourceMovementDirection == PathMovementDirection.BACKWARD)
                && (destinationMovementDirection == null || destinationMovementDirection == PathMovementDirection.FORWARD)) {
            RouteData routeData = this.routeBetweenPaths(factory, pathFrom, sourceOffset, PathMovementDirection.BACKWARD, pathTo, destinationOffset, PathMovementDirection.FORWARD, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        // Returns null when no combination produced a route.
        return findShortestRoute(factory, result, units);
    }

    /**
     * Finds a shortest route between source point on source path and a target node.
     *
     * @param sourceMovementDirection direction of the movement on the source path (<code>null</code> if any)
     * @param isNodeAllowed   a predicate that indicates whether a node is allowed to be used in a route, or <code>null</code> if all nodes are allowed
     * @param isPathAllowed   a predicate that indicates whether a path is allowed to be used in a route, or <code>null</code> if all paths are allowed
     * @return <code>RouteData</code> or <code>null</code> if there is no route
     */
    protected RouteData findRoute(final IPathFinderProviderFactory factory, final P pathFrom, final double sourceOffset, final PathMovementDirection sourceMovementDirection, final N targetNode,
                                  final Point targetPoint, final LengthUnits units,
                                  final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // At most two candidates, one per allowed leaving direction.
        List result = new ArrayList(2);
        if (sourceMovementDirection == null || sourceMovementDirection == PathMovementDirection.FORWARD) {
            RouteData routeData = this.routeFromPathToNode(factory, pathFrom, sourceOffset, PathMovementDirection.FORWARD, targetNode, targetPoint, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        if (sourceMovementDirection == null || sourceMovementDirection == PathMovementDirection.BACKWARD) {
            RouteData routeData = this.routeFromPathToNode(factory, pathFrom, sourceOffset, PathMovementDirection.BACKWARD, targetNode, targetPoint, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        // Returns null when neither direction produced a route.
        return findShortestRoute(factory, result, units);
    }

    /**
     * Finds a shortest route between source node and a point on target path.
     *
     * @param destinationMovementDirection direction of the movement on the destination path ({@code null} if any)
     * @param isNodeAllowed             a predicate that indicates whether a node is allowed to be used in a route, or {@code null} if all nodes are allowed
     * @param isPathAllowed             a predicate that indicates whether a path is allowed to be used in a route, or {@code null} if all paths are allowed
     * @return {@link RouteData} or {@code null} if there is no route
     */
    protected RouteData findRoute(final IPathFinderProviderFactory factory, final N sourceNode, final Point sourcePoint, final P pathTo, final double destinationOffset, final PathMovementDirection destinationMovementDirection,
                                  final LengthUnits units,
                                  final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // At most two candidates, one per allowed entering direction.
        List result = new ArrayList(2);
        if (destinationMovementDirection == null || destinationMovementDirection == PathMovementDirection.FORWARD) {
            RouteData routeData = this.routeFromNodeToPath(factory, sourceNode, sourcePoint, pathTo, destinationOffset, PathMovementDirection.FORWARD, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        if (destinationMovementDirection == null || destinationMovementDirection == PathMovementDirection.BACKWARD) {
            RouteData routeData = this.routeFromNodeToPath(factory, sourceNode, sourcePoint, pathTo, destinationOffset, PathMovementDirection.BACKWARD, units, isNodeAllowed, isPathAllowed);
            if (routeData != null) {
                result.add(routeData);
            }
        }

        // Returns null when neither direction produced a route.
        return findShortestRoute(factory, result, units);
    }

    /**
     * Finds a shortest route between source node and target node.
     */
    protected RouteData findRoute(final IPathFinderProviderFactory factory, final N sourceNode, final Point sourcePoint, final N destinationNode, final Point destinationPoint,
                                  final LengthUnits units,
                                  final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // Same node: the result is never null. It holds one plain movement only when both points
        // are given; otherwise it is empty. The node predicate is not checked.
        if (sourceNode == destinationNode) {
            RouteData routeData = new RouteData();
            if (sourcePoint != null && destinationPoint != null) {
                routeData.addPlainMovement(sourceNode, sourcePoint, destinationPoint);
            }
            return routeData;
        }
        RouteData routeData = this.findRouteData(factory, sourceNode, sourcePoint, destinationNode, destinationPoint, units, isNodeAllowed, isPathAllowed);
        if (routeData == null) {
            return null;
        }
        // The prepend goes to index 0 and the append to the end, so each plain leg joins the
        // matching end of the graph route.
        if (!routeData.isEmpty()) {
            if (sourcePoint != null) {
                routeData.addMovement(0, RouteData.createPlainMovement(sourceNode, sourcePoint, this.sourcePosition(routeData.getFirstMovement(), units)));
            }
            if (destinationPoint != null) {
                routeData.addPlainMovement(destinationNode, this.targetPosition(routeData.getLastMovement(), units), destinationPoint);
            }
        }
        return routeData;
    }

    private RouteData routeBetweenPaths(final IPathFinderProviderFactory factory, final P pathFrom, final double sourceOffset, final PathMovementDirection sourceMovementDirection, final P pathTo,
                                        final double destinationOffset, final PathMovementDirection destinationMovementDirection, final LengthUnits units,
                                        final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // Moving backward onto a one-way path is impossible, so this combination gives no route.
        if (destinationMovementDirection == PathMovementDirection.BACKWARD && !pathTo.isBidirectional()) {
            return null;
        }

        //both points are on the same path and the destination is ahead of the source in the movement direction
        if (pathFrom == pathTo && sourceMovementDirection == destinationMovementDirection
                && (sourceMovementDirection == PathMovementDirection.FORWARD && sourceOffset <= destinationOffset
                || sourceMovementDirection == PathMovementDirection.BACKWARD && sourceOffset >= destinationOffset)) {
            return new RouteData(new PathMovement(pathTo, pathTo, sourceOffset, destinationOffset, destinationMovementDirection, units));
        }

        // Entering forward means arriving at the path's source node; entering backward means
        // arriving at its target node.
        N targetNode = destinationMovementDirection == PathMovementDirection.FORWARD ? pathTo.getSource() : pathTo.getTarget();
        // routeFromPathToNode skips the node predicate when pathFrom already ends at this node, so
        // the entry node is tested here.
        if (targetNode == null || isNodeAllowed != null && !isNodeAllowed.test(targetNode)) {
            return null;
        }

        RouteData routeData = this.routeFromPathToNode(factory, pathFrom, sourceOffset, sourceMovementDirection, targetNode, null, units, isNodeAllowed, isPathAllowed);
        if (routeData == null) {
            return null;
        }
        if (!routeData.isEmpty()) {
            //add node transfer if possible
            IMovement lastMovement = routeData.getLastMovement();
            // A transfer is added only after a path movement, since it needs the path being left.
            // After a port movement, the route enters pathTo directly.
            if (lastMovement.getType() == MovementType.PATH && lastMovement.getNetworkElement() instanceof IPath) {
                routeData.addNodeTransferMovement(targetNode, ((PathMovement) lastMovement).getPath(), pathTo);
            }
        } else if (pathFrom != pathTo) {
            routeData.addNodeTransferMovement(targetNode, pathFrom, pathTo);
        }

        //add pathTo movement
        double movementStartOffset = destinationMovementDirection == PathMovementDirection.FORWARD ? 0.0 : pathTo.length(units);
        routeData.addMovement(new PathMovement(pathTo, pathTo, movementStartOffset, destinationOffset, destinationMovementDirection, units));

        return routeData;
    }

    private RouteData routeFromPathToNode(final IPathFinderProviderFactory factory, final P pathFrom, final double sourceOffset, final PathMovementDirection sourceMovementDirection, final N targetNode,
                                          final Point targetPoint, final LengthUnits units,
                                          final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // Leaving backward along a one-way path is impossible.
        if (sourceMovementDirection == PathMovementDirection.BACKWARD && !pathFrom.isBidirectional()) {
            return null;
        }

        // Leaving forward exits at the path's target node; leaving backward exits at its source
        // node.
        N sourceNode = sourceMovementDirection == PathMovementDirection.FORWARD ? pathFrom.getTarget() : pathFrom.getSource();
        if (sourceNode == null) {
            return null;
        }
        // pathFrom already ends at the target node. The route rides pathFrom to its exit end, then
        // adds a plain move from that end point to targetPoint. There is no graph search and no
        // node predicate test.
        if (sourceNode == targetNode) {
            RouteData routeData = new RouteData();
            routeData.addPathMovement(pathFrom, sourceOffset, sourceMovementDirection == PathMovementDirection.FORWARD ? pathFrom.length(units) : 0, units);
            if (targetPoint != null) {
                routeData.addPlainMovement(targetNode, sourceMovementDirection == PathMovementDirection.FORWARD ? pathFrom.getEndPoint() : pathFrom.getStartPoint(), targetPoint);
            }
            return routeData;
        }
        // Checked before the search so a disallowed exit node fails quickly.
        if (isNodeAllowed != null && !isNodeAllowed.test(sourceNode)) {
            return null;
        }

        // A null source point is passed because the route starts from a path end, not from a free
        // point.
        RouteData routeData = this.findRouteData(factory, sourceNode, null, targetNode, targetPoint, units, isNodeAllowed, isPathAllowed);
        if (routeData == null) {
            return null;
        }
        // The target leg is appended before the two prepends below, so getLastMovement still
        // refers to the graph route end.
        if (!routeData.isEmpty()) {
            if (targetPoint != null) {
                routeData.addPlainMovement(targetNode, this.targetPosition(routeData.getLastMovement(), units), targetPoint);
            }
            IMovement firstMovement = routeData.getFirstMovement();
            //insert node transfer only if the first movement is along a path
            if (firstMovement.getType() == MovementType.PATH && firstMovement.getNetworkElement() instanceof IPath) {
                // Both inserts use index 0, so the final order is pathFrom movement, then
                // transfer, then graph movements, then the plain leg.
                routeData.addMovement(0, RouteData.createNodeTransferMovement(sourceNode, pathFrom, ((PathMovement) firstMovement).getPath()));
            }
        }

        //insert pathFrom movement
        routeData.addMovement(0, RouteData.createPathMovement(pathFrom, sourceOffset, sourceMovementDirection == PathMovementDirection.FORWARD ? pathFrom.length(units) : 0, units));

        return routeData;

    }

    private RouteData routeFromNodeToPath(final IPathFinderProviderFactory factory, final N sourceNode, final Point sourcePoint, final P pathTo, final double destinationOffset, final PathMovementDirection destinationMovementDirection,
                                          final LengthUnits units,
                                          final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // Entering a one-way path backward is impossible.
        if (destinationMovementDirection == PathMovementDirection.BACKWARD && !pathTo.isBidirectional()) {
            return null;
        }

        N targetNode = destinationMovementDirection == PathMovementDirection.FORWARD ? pathTo.getSource() : pathTo.getTarget();
        if (targetNode == null) {
            return null;
        }
        // The source node is already the entry node. Only a plain move to the entry end point and
        // the pathTo movement are needed, with no transfer and no predicate test.
        if (targetNode == sourceNode) {
            RouteData routeData = new RouteData();
            if (sourcePoint != null) {
                routeData.addPlainMovement(sourceNode, sourcePoint, destinationMovementDirection == PathMovementDirection.FORWARD ? pathTo.getStartPoint() : pathTo.getEndPoint());
            }
            double movementStartOffset = destinationMovementDirection == PathMovementDirection.FORWARD ? 0.0 : pathTo.length(units);
            routeData.addMovement(new PathMovement(pathTo, pathTo, movementStartOffset, destinationOffset, destinationMovementDirection, units));
            return routeData;
        }
        if (isNodeAllowed != null && !isNodeAllowed.test(targetNode)) {
            return null;
        }

        // A null target point is passed because the route ends at a path end that pathTo continues
        // from.
        RouteData routeData = this.findRouteData(factory, sourceNode, sourcePoint, targetNode, null, units, isNodeAllowed, isPathAllowed);
        if (routeData == null) {
            return null;
        }
        if (!routeData.isEmpty()) {
            if (sourcePoint != null) {
                // The plain leg runs from sourcePoint to the position where the first graph
                // movement starts.
                routeData.addMovement(0, RouteData.createPlainMovement(sourceNode, sourcePoint, this.sourcePosition(routeData.getFirstMovement(), units)));
            }
            IMovement lastMovement = routeData.getLastMovement();
            //add node transfer only if the last movement is along a path
            if (lastMovement.getType() == MovementType.PATH && lastMovement.getNetworkElement() instanceof IPath) {
                // The transfer is appended after the graph movements and before the pathTo
                // movement below.
                routeData.addNodeTransferMovement(targetNode, ((PathMovement) lastMovement).getPath(), pathTo);
            }
        }

        //add pathTo movement
        double movementStartOffset = destinationMovementDirection == PathMovementDirection.FORWARD ? 0.0 : pathTo.length(units);
        routeData.addMovement(new PathMovement(pathTo, pathTo, movementStartOffset, destinationOffset, destinationMovementDirection, units));

        return routeData;
    }

    /**
     * Finds a shortest route between source and destination points by searching at graph data.
     */
    protected RouteData findRouteData(final IPathFinderProviderFactory factory, final N sourceNode, final Point sourcePoint, final N targetNode, final Point targetPoint, final LengthUnits units,
                                      final Predicate<N> isNodeAllowed, Predicate<P> isPathAllowed) {
        // A provider is created per query from both endpoints and points. The raw casts widen the
        // predicates to Object, so they are handed whatever vertices and edges the provider
        // yields.
        IAStarProvider astar = factory.create(sourceNode, sourcePoint, targetNode, targetPoint);
        GraphRoute route = this.aStar.compute(astar, sourceNode, targetNode, (Predicate) isNodeAllowed, (Predicate) isPathAllowed);
        if (route == null) {
            return null;
        }

        return createRouteData(route, units);
    }

    protected RouteData createRouteData(GraphRoute route, LengthUnits units) {
        RouteData routeData = new RouteData();
        // For each edge i, the step runs from vertex i to vertex i+1.
        for (int edgeIndex = 0; edgeIndex < route.getEdges().size(); edgeIndex++) {
            Object fromNode = route.getVertices().get(edgeIndex);
            Object toNode = route.getVertices().get(edgeIndex + 1);
            IPath path = (IPath) route.getEdges().get(edgeIndex);
            IPath previousPath = edgeIndex == 0 ? null : (IPath) route.getEdges().get(edgeIndex - 1);

            // A step between connected ports is a port movement. It must carry a null edge, and
            // any path here throws.
            if (fromNode instanceof NetworkPort && toNode instanceof NetworkPort && this.arePortsConnected((NetworkPort) fromNode, (NetworkPort) toNode)) {
                if (path != null) {
                    throw new RuntimeException();
                }
                routeData.addPortMovement((NetworkPort) fromNode, (NetworkPort) toNode);
            } else {
                // Every other step must carry a path.
                Objects.requireNonNull(path);
                // A transfer is added only between two consecutive paths. After a port step,
                // previousPath is null and no transfer is made.
                if (previousPath != null) {
                    routeData.addNodeTransferMovement((N) fromNode, previousPath, path);
                }
                // The default ride is source end to target end, from 0 to the path length. A spur
                // endpoint uses its item enter offset, and that check is made before the end
                // check. Example: length 8 from the target node to the source node gives 8 to 0.
                double fromOffset = 0;
                if (fromNode instanceof ConveyorSpur) {
                    fromOffset = ((ConveyorSpur) fromNode).getItemEnterOffset(units);
                } else if (fromNode == path.getTarget()) {
                    fromOffset = path.length(units);
                }
                double toOffset = path.length(units);
                if (toNode instanceof ConveyorSpur) {
                    toOffset = ((ConveyorSpur) toNode).getItemEnterOffset(units);
                } else if (toNode == path.getSource()) {
                    toOffset = 0;
                }
                routeData.addPathMovement(path, fromOffset, toOffset, units);
            }
        }
        return routeData;
    }


    /**
     * Ports are connected when directly paired, or when both are paired with lift ports of the
     * same lift or of a lift listed among the first lift's landings. A null paired port fails
     * instanceof and returns false.
     */
    private boolean arePortsConnected(MarkupPort port1, MarkupPort port2) {
        //directly connected ports
        if (port1.getPairedPort() == port2) {
            return true;
        }
        //Between lift ports
        MarkupPort pairedPort1 = port1.getPairedPort();
        MarkupPort pairedPort2 = port2.getPairedPort();
        if (!(pairedPort1 instanceof LiftPortImpl && pairedPort2 instanceof LiftPortImpl)) {
            return false;
        }
        Lift lift1 = ((LiftPortImpl) pairedPort1).getLift();
        Lift lift2 = ((LiftPortImpl) pairedPort2).getLift();
        return lift1 == lift2 || lift1.getLiftLandings().contains(lift2);
    }

    /**
     * Returns null for an empty collection, or when no score is below positive infinity, including
     * NaN scores, because the comparison is strict. On a tie, the first route in iteration order
     * wins.
     */
    public static RouteData findShortestRoute(final IPathFinderProviderFactory factory, Collection<RouteData> routes, LengthUnits units) {
        RouteData shortestRoute = null;
        double shortestRouteScore = Double.POSITIVE_INFINITY;
        IRouteScoreProvider routeScoreProvider = factory.createRouteScoreProvider();
        for (RouteData route : routes) {
            double score = routeScoreProvider.score(route, units);
            if (score < shortestRouteScore) {
                shortestRoute = route;
                shortestRouteScore = score;
            }
        }
        return shortestRoute;
    }

    /**
     * Offset of the point's nearest projection along the path. Segment offsets are in space units
     * and are converted once at the end. Example: segments of length 5 and 3, with the nearest
     * point 1 into the second, gives 6. On equal distances, the earliest segment wins. A path with
     * no segments gives 0.
     */
    protected double getOffsetOfPoint(P path, Point point, LengthUnits units) {
        double minDistance = Double.POSITIVE_INFINITY;
        double pathOffset = 0;
        double segmentOffset = 0.0D;
        Point nearestPoint = new Point();


        for (int segmentIndex = 0; segmentIndex < path.getSegmentCount(); ++segmentIndex) {
            IMarkupSegment segment = path.getSegment(segmentIndex);

            double distance = segment.getNearestPoint(point, nearestPoint);

            if (distance < minDistance) {
                minDistance = distance;
                pathOffset = segmentOffset + segment.getOffsetOfPoint(nearestPoint.x, nearestPoint.y);
            }

            segmentOffset += segment.length();
        }

        return path.getSpace().getScale().toLengthUnits(pathOffset, units);
    }

    /**
     * Start position of a movement, used to join a plain leg to it. Only plain, path and port
     * movements are supported; any other type throws.
     */
    private Position sourcePosition(IMovement movement, LengthUnits units) {
        switch (movement.getType()) {
            case PLAIN: {
                PlainMovement plainMovement = (PlainMovement) movement;
                return new Position(plainMovement.getSource());
            }
            case PATH: {
                PathMovement pathMovement = (PathMovement) movement;
                return pathMovement.getPath().getPositionAtOffset(pathMovement.getSourceOffset(units), units, null);
            }
            case PORT: {
                PortMovement portMovement = (PortMovement) movement;
                return new Position(portMovement.getSource().getXYZ());
            }
            default: {
                throw new IllegalArgumentException("Unsupported movement type " + movement.getType());
            }
        }
    }

    /**
     * End position of a movement, the counterpart of sourcePosition.
     */
    private Position targetPosition(IMovement movement, LengthUnits units) {
        switch (movement.getType()) {
            case PLAIN: {
                PlainMovement plainMovement = (PlainMovement) movement;
                return new Position(plainMovement.getTarget());
            }
            case PATH: {
                PathMovement pathMovement = (PathMovement) movement;
                return pathMovement.getPath().getPositionAtOffset(pathMovement.getTargetOffset(units), units, null);
            }
            case PORT: {
                PortMovement portMovement = (PortMovement) movement;
                return new Position(portMovement.getTarget().getXYZ());
            }
            default: {
                throw new IllegalArgumentException("Unsupported movement type " + movement.getType());
            }
        }
    }

    /**
     * Returns a predicate that will be true if given object's reference equals to one of references of provided objects.
     */
    @SafeVarargs
    public static <T> Predicate<T> contains(final T... values) {
        // Matches by reference, not equals(). With no values the predicate is always false. The
        // lambda holds the array itself, so later changes to an array passed by the caller affect
        // the result.
        return (node) -> {
            return Arrays.stream(values).anyMatch((v) -> {
                return v == node;
            });
        };
    }

    /**
     * Returns a predicate that will be false if given object's reference equals to one of references of provided objects.
     */
    @SafeVarargs
    public static <T> Predicate<T> notContains(final T... values) {
        // Exact negation of contains. With no values it is always true.
        return (node) -> {
            return !contains(values).test(node);
        };
    }

}
