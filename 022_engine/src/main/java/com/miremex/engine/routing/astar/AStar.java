package com.miremex.engine.routing.astar;

import com.miremex.engine.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

public class AStar {

    /**
     * Searches the shortest route between source and target vertices within a given graph.
     *
     * @param astarProvider provides information about a graph
     * @param source route's source, i.e. first vertex in a route
     * @param target route's target, i.e. last vertex in a route
     * @param vertexPredicate a predicate that indicates whether a vertex is allowed to be used in a route
     * @param edgePredicate a predicate that indicates whether an edge is allowed to be used in a route
     * @return {@link GraphRoute} or <code>null</code> if there is no route between provided vertices
     */
    public GraphRoute compute(IAStarProvider astarProvider, Object source, Object target, Predicate<Object> vertexPredicate, Predicate<Object> edgePredicate) {
        // A null source or target means no route, not an empty route.
        if (source == null || target == null) {
            return null;
        }
        // Endpoints are compared by reference. Equal endpoints give an empty route (both lists
        // empty) rather than null, and the vertex predicate is not applied to them.
        if (source == target) {
            return new GraphRoute(source, target, Collections.emptyList(), Collections.emptyList());
        }

        Set openSet = new HashSet();
        Set closedSet = new HashSet();
        Map gScore = new HashMap();
        Map fScore = new HashMap();
        Map cameFrom = new HashMap();
        // The comparator reads fScore at the moment of comparison. A queued vertex is not
        // re-sorted when its score drops; it is added again instead, so one vertex can sit in the
        // queue more than once.
        PriorityQueue openPriorityQueue = new PriorityQueue(new AStar.HeuristicComparator(fScore));
        openSet.add(source);
        gScore.put(source, 0.0);
        fScore.put(source, astarProvider.getHeuristicScore(source, target));
        openPriorityQueue.add(source);

        while (!openPriorityQueue.isEmpty()) {
            Object current = openPriorityQueue.poll();
            // The source is tested here too. If the source is skipped, the queue empties and the
            // search returns null.
            if (astarProvider.skipVertex(current, vertexPredicate)) {
                continue;
            }
            // The target is accepted only when polled, not when first seen as a neighbor, so a
            // cheaper arrival found in the meantime still replaces the first one.
            if (current == target) {
                return this.reconstructPath(source, target, cameFrom);
            }
            openSet.remove(current);
            closedSet.add(current);

            // The edge used to enter current is passed to the provider (null for the source).
            // Allowed edges and transit cost can then depend on how the vertex was entered.
            // Closing is per vertex, so only the entry edge of the cheapest arrival is ever
            // expanded.
            Pair cameFromEntry = (Pair) cameFrom.get(current);
            Object previousEdge = cameFromEntry == null ? null : cameFromEntry.getSecond();
            for (Object edge : astarProvider.getOutgoingEdges(current, previousEdge)) {
                if (astarProvider.skipEdge(edge, edgePredicate)) {
                    continue;
                }
                for (Object neighbor : astarProvider.getOppositeVertices(current, edge)) {
                    if (astarProvider.skipVertex(neighbor, vertexPredicate) || closedSet.contains(neighbor)) {
                        continue;
                    }
                    // Cost of the new arrival is the cost so far, plus the edge, plus passing
                    // through current from previousEdge into edge. For example, 4.0 + 2.5 + 0.5 =
                    // 7.0.
                    double tentativeGScore = (Double) gScore.get(current) + astarProvider.getEdgeScore(edge, current, neighbor) + astarProvider.getVertexScore(current, previousEdge, edge);
                    // A first discovery is always recorded. After that, only a strictly lower cost
                    // replaces the parent, so on a tie the earlier parent stays.
                    if (!openSet.contains(neighbor)) {
                        openSet.add(neighbor);
                    } else if (tentativeGScore >= (Double) gScore.get(neighbor)) {
                        continue;
                    }

                    cameFrom.put(neighbor, new Pair(current, edge));
                    gScore.put(neighbor, tentativeGScore);
                    // The queue key is cost so far plus the heuristic estimate to the target.
                    fScore.put(neighbor, (Double) gScore.get(neighbor) + astarProvider.getHeuristicScore(neighbor, target));
                    openPriorityQueue.add(neighbor);
                }
            }
        }
        return null;
    }

    /**
     * Walks parent links from the target back to the source by reference. The result has one more
     * vertex than edges, and edges[i] joins vertices[i] to vertices[i+1]. Example: for A to B to
     * C, the loop collects [C,B] and [BC,AB], then appends A and reverses to [A,B,C] and [AB,BC].
     */
    private GraphRoute reconstructPath(Object source, Object target, Map<Object, Pair<Object, Object>> cameFrom) {
        List movementsList = new ArrayList();
        List edgsList = new ArrayList();
        Object vertex = target;
        while (vertex != source) {
            //edge entered this vertex
            Pair cameFromEntry = (Pair) cameFrom.get(vertex);
            //previous vertex
            Object fromVertex = cameFromEntry.getFirst();
            //edge that connects fromVertex with vertex
            Object edge = cameFromEntry.getSecond();
            movementsList.add(vertex);
            edgsList.add(edge);
            vertex = fromVertex;
        }
        movementsList.add(source);
        Collections.reverse(movementsList);
        Collections.reverse(edgsList);

        return new GraphRoute(source, target, movementsList, edgsList);
    }

    private class HeuristicComparator implements Comparator<Object> {

        private final Map<Object, Double> scores;

        public HeuristicComparator(Map<Object, Double> scores) {
            this.scores = scores;
        }

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }
            if (o1 == o2) {
                return 0;
            }
            // An fScore entry is always put before a vertex is added to the queue, so both lookups
            // find a value.
            double s1 = this.scores.get(o1);
            double s2 = this.scores.get(o2);
            return Double.compare(s1, s2);
        }
    }
}
