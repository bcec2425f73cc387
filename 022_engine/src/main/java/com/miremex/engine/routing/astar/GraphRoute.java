/*
 * Holds a computed route as its source and target vertices plus ordered vertex and edge lists; the
 * lists are stored and returned as the same references passed in.
 */
package com.miremex.engine.routing.astar;

import java.util.Collections;
import java.util.List;

public class GraphRoute {

    private final Object sourceVertex;
    private final Object targetVertex;
    /**
     * When built by AStar, this has one more entry than edges, from source to target, and both
     * lists are empty when source equals target.
     */
    private final List<Object> vertices;
    private final List<Object> edges;

    /**
     * Builds the unset state with null endpoints and empty lists.
     */
    public GraphRoute() {
        this(null, null, Collections.emptyList(), Collections.emptyList());
    }

    public GraphRoute(Object sourceVertex, Object targetVertex, List<Object> vertices, List<Object> edges) {
        this.sourceVertex = sourceVertex;
        this.targetVertex = targetVertex;
        this.vertices = vertices;
        this.edges = edges;
    }

    public Object getSourceVertex() {
        return this.sourceVertex;
    }

    public Object getTargetVertex() {
        return this.targetVertex;
    }

    public List<Object> getVertices() {
        return this.vertices;
    }

    public List<Object> getEdges() {
        return this.edges;
    }

    /**
     * Returns <code>true</code> if this object contains no data and no route has been computed.
     * Otherwise returns <code>false</code>.
     */
    boolean isUnset() {
        // Only the endpoints are checked, so non-empty lists with null endpoints still count as
        // unset.
        return this.sourceVertex == null && this.targetVertex == null;
    }

}
