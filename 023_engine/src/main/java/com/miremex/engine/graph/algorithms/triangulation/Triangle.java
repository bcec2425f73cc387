/*
 * Holds three edges and the three vertices they close, both fixed at construction. Triangulation
 * creates triangles and records each one in the triangulation info of its edges and vertices, and
 * getIncidents reads those edge infos back to find neighbours. Triangle keeps Object's identity
 * equality, so two triangles over the same edges are different members of a set.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GraphNodeInfos;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A triangle of a {@link Triangulation}: three edges of the graph and their three vertices.
 */
public class Triangle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<Edge> edges;
    private final Set<Vertex> vertices;

    /**
     * Throws when the edges don't close a triangle.
     */
    protected Triangle(Edge e1, Edge e2, Edge e3) {
        // Duplicates collapse in the sets, so the size checks reject for example (e1, e1, e2),
        // which leaves two edges, or a path a-b, b-c, c-d, which gives four vertices.
        Set<Edge> edges = new LinkedHashSet<Edge>(3);
        edges.add(e1);
        edges.add(e2);
        edges.add(e3);
        Set<Vertex> vertices = new LinkedHashSet<Vertex>(3);
        for (Edge edge : edges) {
            vertices.add(edge.getSource());
            vertices.add(edge.getTarget());
        }
        if (edges.size() != 3 || vertices.size() != 3) {
            throw new IllegalArgumentException("Incorrect triangle edges");
        }
        this.edges = Collections.unmodifiableSet(edges);
        this.vertices = Collections.unmodifiableSet(vertices);
    }

    public Set<Vertex> getVertices() {
        return vertices;
    }

    public Set<Edge> getEdges() {
        return edges;
    }

    /**
     * The triangles that share a side with this one.
     */
    public Set<Triangle> getIncidents() {
        Set<Triangle> result = new LinkedHashSet<Triangle>();
        for (Edge edge : edges) {
            if (edge.isSupportedInfo(GraphNodeInfos.Triangulation.getName())) {
                IEdgeTriangulationInfo info = TriangulationUtils.getTriangulationInfo(edge);
                result.addAll(info.getTriangles());
            }
        }
        // A triangle added to a Triangulation is in each of its own edges' infos, so it is
        // collected and must be dropped here; an edge without info adds nothing.
        result.remove(this);
        return result;
    }
}
