/*
 * Finds routes across a conveyor network between any mix of path offsets and nodes, optionally
 * through an ordered list of waypoint paths. Each public find overload that has waypoints chains
 * single-leg searches. It reaches every waypoint at its full length and starts the next leg from
 * there, and it returns null as soon as any leg fails. Each single leg gathers candidates: a
 * direct search, plus detours through split and merge spurs whose paired ports are conveyor nodes.
 * It adds the path stretches on either side of each candidate and lets findShortestRoute choose
 * one. The graph search itself is the inherited findRoute, with ConveyorRoutingProvider supplied
 * as the A* provider.
 */
package com.miremex.engine.routing;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.routing.ConveyorRoutingProvider;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Supports finding routes on conveyor networks with paths which links conveyor nodes.
 */
public class ConveyorNetworkPathFinder extends AbstractNetworkPathFinder<ConveyorNode<?>, ConveyorPath<?>> {

    /**
     * Builds a new ConveyorRoutingProvider for each request from the given root and destination
     * agents and points.
     */
    @Override
    protected IAStarProvider getAStarProvider(Object rootAgent, Point origin, Object destinationAgent, Point destination) {
        return new ConveyorRoutingProvider(rootAgent, origin, destinationAgent, destination);
    }

    /**
     * Delegates to findPathToPathRoute with no node or path filter, so the spur options are
     * tried as in the filtered overload.
     */
    public RouteData find(ConveyorPath<?> path, double offset, ConveyorPath<?> targetPath, double targetOffset, LengthUnits units) {
        return findPathToPathRoute(path, offset, targetPath, targetOffset, units, null, null);
    }

    /**
     * With no waypoints this is one path-to-path leg. Otherwise legs run in order: start to the
     * first waypoint, each waypoint to the next, then the last waypoint to the target, and every
     * leg's movements go into one RouteData. Each waypoint is targeted at offset
     * toPath.length(units), its far end, and the next leg starts from that same end. For example,
     * waypoints A (12 m) then B (5 m) give the legs start→A@12, A@12→B@5 and B@5→target.
     */
    public RouteData find(ConveyorPath<?> path, double offset, ConveyorPath<?> targetPath, double targetOffset, LengthUnits units,
                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?> ... waypoints) {
        if (waypoints == null || waypoints.length == 0) {
            return findPathToPathRoute(path, offset, targetPath, targetOffset, units, nodeFilter, pathFilter);
        }
        RouteData result = new RouteData();
        ConveyorPath<?> fromPath = path;
        double fromOffset = offset;
        for (ConveyorPath<?> toPath : waypoints) {
            double toOffset = toPath.length(units);
            // The recursive call passes no waypoints, so it resolves to a single
            // findPathToPathRoute leg with the same filters.
            RouteData routeData = find(fromPath, fromOffset, toPath, toOffset, units, nodeFilter, pathFilter);
            // One unreachable leg makes the whole route unreachable, and the legs already gathered
            // are dropped.
            if (routeData == null) {
                return null;
            }
            // Legs are appended in travel order, so result reads from the source onward.
            result.add(routeData);
            fromPath = toPath;
            fromOffset = toOffset;
        }
        RouteData lastRouteData = find(fromPath, fromOffset, targetPath, targetOffset, units, nodeFilter, pathFilter);
        if (lastRouteData == null) {
            return null;
        }
        result.add(lastRouteData);
        return result;
    }


    /**
     * Null filters and an empty waypoint list are forwarded, which makes this a single
     * path-to-node leg.
     */
    public RouteData find(ConveyorPath<?> path, double offset, ConveyorNode<?> targetNode, LengthUnits units) {
        return find(path, offset, targetNode, units, null, null);
    }

    /**
     * Chains legs the same way as the path-to-path overload, but the final leg ends at targetNode
     * through findPathToNodeRoute.
     */
    public RouteData find(ConveyorPath<?> path, double offset, ConveyorNode<?> targetNode, LengthUnits units,
                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?> ... waypoints) {
        if (waypoints == null || waypoints.length == 0) {
            return findPathToNodeRoute(path, offset, targetNode, units, nodeFilter, pathFilter);
        }
        RouteData result = new RouteData();
        ConveyorPath<?> fromPath = path;
        double fromOffset = offset;
        for (ConveyorPath<?> toPath : waypoints) {
            double toOffset = toPath.length(units);
            RouteData routeData = find(fromPath, fromOffset, toPath, toOffset, units, nodeFilter, pathFilter);
            if (routeData == null) {
                return null;
            }
            result.add(routeData);
            fromPath = toPath;
            fromOffset = toOffset;
        }
        RouteData lastRouteData = find(fromPath, fromOffset, targetNode, units, nodeFilter, pathFilter);
        if (lastRouteData == null) {
            return null;
        }
        result.add(lastRouteData);
        return result;
    }

    public RouteData find(ConveyorNode<?> sourceNode, ConveyorPath<?> path, double offset, LengthUnits units) {
        return find(sourceNode, path, offset, units, null, null);
    }

    /**
     * The start is a node, so there is no source path yet. fromPath stays null until the first
     * waypoint, whose leg is a node-to-path search, and later legs are path-to-path. With no
     * waypoints this is a single node-to-path leg.
     */
    public RouteData find(ConveyorNode<?> sourceNode, ConveyorPath<?> path, double offset, LengthUnits units,
                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?> ... waypoints) {
        if (waypoints == null || waypoints.length == 0) {
            return findNodeToPathRoute(sourceNode, path, offset, units, nodeFilter, pathFilter);
        }
        RouteData result = new RouteData();
        ConveyorPath<?> fromPath = null;
        double fromOffset = 0;
        for (ConveyorPath<?> toPath : waypoints) {
            double toOffset = toPath.length(units);
            RouteData routeData;
            if (fromPath == null) {
                routeData = findNodeToPathRoute(sourceNode, toPath, toOffset, units, nodeFilter, pathFilter);
            } else {
                routeData = find(fromPath, fromOffset, toPath, toOffset, units, nodeFilter, pathFilter);
            }
            if (routeData == null) {
                return null;
            }
            result.add(routeData);
            fromPath = toPath;
            fromOffset = toOffset;
        }
        // fromPath is non-null here because the waypoints array had at least one element, and that
        // element became fromPath.
        RouteData lastRouteData = find(fromPath, fromOffset, path, offset, units, nodeFilter, pathFilter);
        if (lastRouteData == null) {
            return null;
        }
        result.add(lastRouteData);
        return result;
    }

    public RouteData find(ConveyorNode<?> sourceNode, ConveyorNode<?> targetNode, LengthUnits units) {
        return find(sourceNode, targetNode, units, null, null);
    }

    /**
     * Without waypoints, both nodes go straight to findRoute with null sub-points. With waypoints,
     * the first leg is node-to-path, the middle legs are path-to-path and the last leg is
     * path-to-node.
     */
    public RouteData find(ConveyorNode<?> sourceNode, ConveyorNode<?> targetNode, LengthUnits units,
                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter, ConveyorPath<?> ... waypoints) {
        if (waypoints == null || waypoints.length == 0) {
            return findRoute(sourceNode, null, targetNode, null, units, nodeFilter, pathFilter);
        }
        RouteData result = new RouteData();
        ConveyorPath<?> fromPath = null;
        double fromOffset = 0;
        for (ConveyorPath<?> toPath : waypoints) {
            double toOffset = toPath.length(units);
            RouteData routeData;
            if (fromPath == null) {
                routeData = findNodeToPathRoute(sourceNode, toPath, toOffset, units, nodeFilter, pathFilter);
            } else {
                routeData = find(fromPath, fromOffset, toPath, toOffset, units, nodeFilter, pathFilter);
            }
            if (routeData == null) {
                return null;
            }
            result.add(routeData);
            fromPath = toPath;
            fromOffset = toOffset;
        }
        RouteData lastRouteData = find(fromPath, fromOffset, targetNode, units, nodeFilter, pathFilter);
        if (lastRouteData == null) {
            return null;
        }
        result.add(lastRouteData);
        return result;
    }

    /**
     * Collects every feasible way from path at offset to targetPath at targetOffset and returns
     * the shortest through findShortestRoute. The candidates differ only in how they cross between
     * the two paths. Each is completed by prepending a stretch of the source path and appending a
     * stretch of the target path, so every candidate covers the same two end points.
     */
    private RouteData findPathToPathRoute(ConveyorPath<?> path, double offset, ConveyorPath<?> targetPath, double targetOffset, LengthUnits units,
                                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter) {
        List<RouteData> candidates = new ArrayList<>();

        // movement option 1: direct movement from one path to another
        RouteData directMovement = findRoute(path, offset, null, targetPath, targetOffset, null, units, nodeFilter, pathFilter);
        if (directMovement != null) {
            candidates.add(directMovement);
        }

        // movement option 2: movement from source path end node through any of the merge spurs leading to target path
        if (path.getTarget() != null) {
            // Leaves the source path through its end node, so the source stretch runs from offset
            // to the full length. For example, a 20 m path entered at offset 5 contributes 15 m
            // before the node search.
            for (ConveyorSpur<?> mergeSpur : targetPath.getSpurs()) {
                if (!mergeSpur.isMerge()) {
                    continue; // not a merge
                }
                double targetSpurOffset = mergeSpur.getItemEnterOffset(units);
                if (targetSpurOffset > targetOffset) {
                    continue; // merge is located behind our target end point, only forward merges are allowed
                }
                // The node search runs from the source path's end node to the merge spur's paired
                // node, then crosses the spur onto targetPath.
                RouteData spurToPathRoute = findNodeToSpurRoute(path.getTarget(), mergeSpur, units, nodeFilter, pathFilter);
                if (spurToPathRoute != null) {
                    // addMovement(0, ...) puts the source stretch ahead of the node route.
                    // addPathMovement then appends the target stretch from the merge entry to
                    // targetOffset.
                    spurToPathRoute.addMovement(0, RouteData.createPathMovement(path, offset, path.length(units), units));
                    spurToPathRoute.addPathMovement(targetPath, targetSpurOffset, targetOffset, units);
                    candidates.add(spurToPathRoute);
                }
            }
        }

        // movement option 3: movement from source path to target path through spurs paired with conveyor nodes
        // route will be consists of edges:
        // -> source path -> split spur -> paired port -> [route between paired ports] -> merge spur -> target path
        for (ConveyorSpur<?> splitSpur : path.getSpurs()) {
            if (!splitSpur.isSplit()) {
                continue; // not a split
            }
            // split spurs located before our source offset cannot be used
            double splitSpurOffset = splitSpur.getItemEnterOffset(units);
            if (splitSpurOffset < offset) {
                continue;
            }
            // First sub-option: leave through the split, route to targetPath's source node, then
            // ride targetPath from 0 to targetOffset. It is skipped when targetPath has no source
            // node.
            if (targetPath.getSource() != null) {
                RouteData spurToPathRoute = findSpurToNodeRoute(splitSpur, targetPath.getSource(), units, nodeFilter, pathFilter);
                if (spurToPathRoute != null) {
                    spurToPathRoute.addMovement(0, RouteData.createPathMovement(path, offset, splitSpurOffset, units));
                    spurToPathRoute.addPathMovement(targetPath, 0, targetOffset, units);
                    candidates.add(spurToPathRoute);
                }
            }
            // Second sub-option: pair this split with every forward merge on targetPath. This
            // gives one candidate per usable split and merge pair, so the candidate count grows
            // with the product of the two spur counts.
            for (ConveyorSpur<?> mergeSpur : targetPath.getSpurs()) {
                if (!mergeSpur.isMerge()) {
                    continue; // not a merge
                }
                double targetSpurOffset = mergeSpur.getItemEnterOffset(units);
                if (targetSpurOffset > targetOffset) {
                    continue; // merge is located behind our target end point, only forward merges are allowed
                }
                RouteData route = findSpurToSpurRoute(splitSpur, mergeSpur, units, nodeFilter, pathFilter);
                if (route != null) {
                    // The source stretch ends at the split entry offset rather than at the path
                    // end, because the item leaves the path at the split.
                    route.addMovement(0, RouteData.createPathMovement(path, offset, splitSpurOffset, units));
                    route.addPathMovement(targetPath, targetSpurOffset, targetOffset, units);
                    candidates.add(route);
                }
            }
        }
        // When no option produced a route, an empty list is passed on.
        return findShortestRoute(candidates, units);
    }

    /**
     * Path-to-node counterpart: a direct search, plus one candidate for each split spur at or
     * after offset whose paired node can reach targetNode. The list capacity covers the direct
     * route plus every spur; non-split spurs are skipped, so fewer may be added.
     */
    private RouteData findPathToNodeRoute(ConveyorPath<?> path, double offset, ConveyorNode<?> targetNode, LengthUnits units,
                                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter) {
        List<RouteData> candidates = new ArrayList<>(path.getSpurs().size() + 1);

        // movement option 1: direct movement from the path to the target node
        RouteData directMovement = findRoute(path, offset, null, targetNode, null, units, nodeFilter, pathFilter);
        if (directMovement != null) {
            candidates.add(directMovement);
        }

        // movement option 2: movement from source path to the target node through split spurs paired with conveyor nodes
        // route will be consists of edges:
        // -> source path -> split spur -> paired port -> [route between paired ports] -> target node
        for (ConveyorSpur<?> splitSpur : path.getSpurs()) {
            if (!splitSpur.isSplit()) {
                continue; // not a split
            }
            // split spurs located before our source offset cannot be used
            double sourceSpurOffset = splitSpur.getItemEnterOffset(units);
            if (sourceSpurOffset < offset) {
                continue;
            }
            RouteData route = findSpurToNodeRoute(splitSpur, targetNode, units, nodeFilter, pathFilter);
            if (route != null) {
                // Prepends the source stretch from offset to the split entry. A split sitting
                // exactly at offset adds a zero-length movement.
                route.addMovement(0, RouteData.createPathMovement(path, offset, sourceSpurOffset, units));
                candidates.add(route);
            }
        }
        return findShortestRoute(candidates, units);
    }

    /**
     * Leaves through spur into its paired port, then searches from that port to node. The
     * spur-to-port hop is inserted at index 0 so it comes before the node-to-node route. A null
     * paired port also fails the instanceof test and gives null.
     */
    private RouteData findSpurToNodeRoute(ConveyorSpur<?> spur, ConveyorNode<?> node, LengthUnits units,
                                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter) {
        MarkupPort<?> targetPort = spur.getPairedPort();
        if (!(targetPort instanceof ConveyorNode)) {
            return null; // bad paired port type
        }
        RouteData route = findRoute((ConveyorNode<?>) targetPort, null, node, null, units, nodeFilter, pathFilter);
        if (route == null) {
            return null;
        }
        route.addMovement(0, RouteData.createPortMovement(spur, targetPort));
        return route;
    }

    /**
     * Routes between the paired nodes of a split spur and a merge spur, then wraps the result with
     * the spur hops: split→port first and port→merge last. Both paired ports must be conveyor
     * nodes; a null port fails the instanceof test and gives null.
     */
    private RouteData findSpurToSpurRoute(ConveyorSpur<?> splitSpur, ConveyorSpur<?> mergeSpur, LengthUnits units,
                                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter) {
        if (!(splitSpur.getPairedPort() instanceof ConveyorNode<?>) || !(mergeSpur.getPairedPort() instanceof ConveyorNode<?>)) {
            return null; // bad paired port type
        }
        RouteData route = findRoute((ConveyorNode<?>) splitSpur.getPairedPort(), null, (ConveyorNode<?>) mergeSpur.getPairedPort(), null, units, nodeFilter, pathFilter);
        if (route == null) {
            return null;
        }
        route.addMovement(0, RouteData.createPortMovement(splitSpur, splitSpur.getPairedPort()));
        route.addPortMovement(mergeSpur.getPairedPort(), mergeSpur);
        return route;
    }

    /**
     * Node-to-path counterpart: a direct search, plus one candidate for each merge spur at or
     * before offset. Each candidate is completed by the target-path stretch from the merge entry
     * to offset.
     */
    private RouteData findNodeToPathRoute(ConveyorNode<?> sourceNode, ConveyorPath<?> path, double offset, LengthUnits units,
                                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter) {
        List<RouteData> candidates = new ArrayList<>(path.getSpurs().size() + 1);

        // movement option 1: direct movement from the source node to the path
        RouteData directMovement = findRoute(sourceNode, null, path, offset, null, units, nodeFilter, pathFilter);
        if (directMovement != null) {
            candidates.add(directMovement);
        }

        // movement option 2: movement from source node to the target path through merge spurs paired with conveyor nodes
        // route will be consists of edges:
        // -> source node -> [route between ports] -> paired port -> spur -> target path
        for (ConveyorSpur<?> mergeSpur : path.getSpurs()) {
            if (!mergeSpur.isMerge()) {
                continue; // not a merge
            }
            // merge spurs located after our target offset cannot be used
            double targetSpurOffset = mergeSpur.getItemEnterOffset(units);
            if (targetSpurOffset > offset) {
                continue;
            }
            RouteData route = findNodeToSpurRoute(sourceNode, mergeSpur, units, nodeFilter, pathFilter);
            if (route != null) {
                // For example, a merge at 4 m with a target offset of 9 m adds 5 m of forward
                // travel on path.
                route.addPathMovement(path, targetSpurOffset, offset, units);
                candidates.add(route);
            }
        }
        return findShortestRoute(candidates, units);
    }

    /**
     * Searches from sourceNode to the spur's paired node, then appends the port→spur hop that
     * brings the item onto the spur's path. Both path-to-path option 2 and findNodeToPathRoute use
     * it.
     */
    private RouteData findNodeToSpurRoute(ConveyorNode<?> sourceNode, ConveyorSpur<?> spur, LengthUnits units,
                                          Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath<?>> pathFilter) {
        MarkupPort<?> targetPort = spur.getPairedPort();
        if (!(targetPort instanceof ConveyorNode)) {
            return null; // bad paired port type
        }
        RouteData route = findRoute(sourceNode, null, (ConveyorNode<?>) targetPort, null, units, nodeFilter, pathFilter);
        if (route == null) {
            return null;
        }
        route.addPortMovement(targetPort, spur);
        return route;
    }

}
