/*
 * Keeps the triangles of one graph and mirrors each into the infos of its three edges and three
 * vertices, so membership can be looked up from either side. Graph changes go through this class:
 * addVertex and addEdge attach an info, while removeVertex and removeEdge first remove every
 * triangle touching the element and then the element itself. info() attaches infos lazily, but
 * lookups through triangles() never attach one. The triangle set and the infos must change
 * together, and removeTriangle keeps them in step.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GraphNodeInfos;
import com.miremex.engine.graph.algorithms.triangulation.impl.EdgeTriangulationInfoImpl;
import com.miremex.engine.graph.algorithms.triangulation.impl.VertexTriangulationInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Triangles over the vertices and edges of a graph. Each vertex and edge that is a part of a
 * triangle keeps the triangles in its triangulation info (see {@link TriangulationUtils}).
 */
public class Triangulation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Makes the info objects that info() attaches; the attributes map is ignored, and info()
     * always passes an empty one.
     */
    private static final ITriangulationInfoFactory INFO_FACTORY = new ITriangulationInfoFactory() {
        @Override
        public IVertexTriangulationInfo createVertexInfo(Vertex vertex, Map<String, Object> attributes) {
            return new VertexTriangulationInfoImpl(vertex);
        }

        @Override
        public IEdgeTriangulationInfo createEdgeInfo(Edge edge, Map<String, Object> attributes) {
            return new EdgeTriangulationInfoImpl(edge);
        }
    };

    private Graph graph;
    /**
     * Every triangle added and not yet removed, in insertion order; getTriangles hands out a
     * read-only view of it.
     */
    private Set<Triangle> triangles = new LinkedHashSet<Triangle>();

    public Triangulation(Graph graph) {
        if (graph == null) {
            throw new IllegalArgumentException("Argument 'graph' is null");
        }
        this.graph = graph;
    }

    public Graph getGraph() {
        return graph;
    }

    public Set<Triangle> getTriangles() {
        return Collections.unmodifiableSet(triangles);
    }

    public Vertex addVertex() {
        Vertex vertex = graph.addVertex();
        info(vertex);
        return vertex;
    }

    /**
     * Removes the vertex with its triangles and edges.
     */
    public void removeVertex(Vertex vertex) {
        // Loops over a copy because removeTriangle updates this vertex's info while the loop runs;
        // the triangles go first so that no info keeps a triangle whose corner has left the graph.
        for (Triangle triangle : new ArrayList<Triangle>(triangles(vertex))) {
            removeTriangle(triangle);
        }
        graph.removeVertex(vertex);
    }

    public Edge addEdge(Vertex source, Vertex target) {
        Edge edge = graph.addEdge(source, target);
        info(edge);
        return edge;
    }

    /**
     * Removes the edge with its triangles.
     */
    public void removeEdge(Edge edge) {
        // Same order as removeVertex: the triangles that have this edge as a side go before the
        // edge.
        for (Triangle triangle : new ArrayList<Triangle>(triangles(edge))) {
            removeTriangle(triangle);
        }
        graph.removeEdge(edge);
    }

    public Triangle addTriangle(Edge e1, Edge e2, Edge e3) {
        // Throws before anything is registered if the edges don't close a triangle; each call
        // makes a new object, so adding the same three edges twice records two triangles.
        Triangle triangle = new Triangle(e1, e2, e3);
        for (Edge edge : triangle.getEdges()) {
            info(edge).addTriangle(triangle);
        }
        for (Vertex vertex : triangle.getVertices()) {
            info(vertex).addTriangle(triangle);
        }
        triangles.add(triangle);
        return triangle;
    }

    public void removeTriangle(Triangle triangle) {
        // Removing from the set first makes a triangle of another triangulation fail without
        // touching any info.
        if (!triangles.remove(triangle)) {
            throw new IllegalArgumentException("Argument 'triangle' not found in triangulation");
        }
        for (Edge edge : triangle.getEdges()) {
            info(edge).removeTriangle(triangle);
        }
        for (Vertex vertex : triangle.getVertices()) {
            info(vertex).removeTriangle(triangle);
        }
    }

    /**
     * The triangles that have all three vertices as corners.
     */
    public Set<Triangle> findTriangles(Vertex v1, Vertex v2, Vertex v3) {
        // Copying the first set keeps retainAll from changing the vertex's info; if any of the
        // vertices has no info, the result is empty.
        Set<Triangle> result = new LinkedHashSet<Triangle>(triangles(v1));
        result.retainAll(triangles(v2));
        result.retainAll(triangles(v3));
        return result;
    }

    /**
     * The triangles that have all three edges as sides.
     */
    public Set<Triangle> findTriangles(Edge e1, Edge e2, Edge e3) {
        // Intersects the per-edge sets the same way: a triangle with sides e1, e2 and e3 is in all
        // three sets and survives both retainAll calls.
        Set<Triangle> result = new LinkedHashSet<Triangle>(triangles(e1));
        result.retainAll(triangles(e2));
        result.retainAll(triangles(e3));
        return result;
    }

    /**
     * Returns an empty set instead of attaching an info, so queries leave the graph's nodes
     * unchanged.
     */
    private static Set<Triangle> triangles(Vertex vertex) {
        if (!vertex.isSupportedInfo(GraphNodeInfos.Triangulation.getName())) {
            return Collections.emptySet();
        }
        return info(vertex).getTriangles();
    }

    private static Set<Triangle> triangles(Edge edge) {
        if (!edge.isSupportedInfo(GraphNodeInfos.Triangulation.getName())) {
            return Collections.emptySet();
        }
        return info(edge).getTriangles();
    }

    /**
     * The vertex's triangulation info, added when the vertex (a vertex of the graph given) has none yet.
     */
    private static IVertexTriangulationInfo info(Vertex vertex) {
        if (!vertex.isSupportedInfo(GraphNodeInfos.Triangulation.getName())) {
            return TriangulationUtils.addTriangulationInfo(vertex, INFO_FACTORY, Collections.<String, Object>emptyMap());
        }
        return TriangulationUtils.getTriangulationInfo(vertex);
    }

    /**
     * Edge counterpart of info(Vertex): attaches a fresh info when none is supported yet,
     * otherwise returns the existing one.
     */
    private static IEdgeTriangulationInfo info(Edge edge) {
        if (!edge.isSupportedInfo(GraphNodeInfos.Triangulation.getName())) {
            return TriangulationUtils.addTriangulationInfo(edge, INFO_FACTORY, Collections.<String, Object>emptyMap());
        }
        return TriangulationUtils.getTriangulationInfo(edge);
    }
}
