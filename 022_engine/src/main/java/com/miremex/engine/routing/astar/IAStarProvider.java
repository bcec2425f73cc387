package com.miremex.engine.routing.astar;

import java.util.List;
import java.util.function.Predicate;

/**
 * Describes a graph to {@link AStar}: its edges, their ends and the scores of moving along them.
 * Vertices and edges are any objects.
 */
public interface IAStarProvider {

    /**
     * Tells whether the search must not pass the vertex: a given predicate tells which vertices are
     * allowed.
     */
    default boolean skipVertex(Object vertex, Predicate<Object> vertexPredicate) {
        return vertexPredicate != null && !vertexPredicate.test(vertex);
    }

    /**
     * Tells whether the search must not pass the edge: a given predicate tells which edges are allowed.
     */
    default boolean skipEdge(Object edge, Predicate<Object> edgePredicate) {
        return edgePredicate != null && !edgePredicate.test(edge);
    }

    /**
     * The edges the search may take from the vertex, reached through previousEdge (null at the source).
     */
    List<Object> getOutgoingEdges(Object vertex, Object previousEdge);

    /**
     * The vertices reached from the vertex along the edge.
     */
    List<Object> getOppositeVertices(Object vertex, Object edge);

    /**
     * The cost of moving along the edge from one vertex to the other.
     */
    double getEdgeScore(Object edge, Object from, Object to);

    /**
     * The cost of passing the vertex from the incoming edge to the outgoing one (either may be null).
     */
    double getVertexScore(Object vertex, Object incomingEdge, Object outgoingEdge);

    /**
     * The estimated cost from the vertex to the target; never more than the real cost.
     */
    double getHeuristicScore(Object vertex, Object target);
}
