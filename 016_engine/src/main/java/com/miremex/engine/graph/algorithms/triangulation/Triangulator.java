package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IGeometryInfoFactory;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;
import com.miremex.engine.graph.algorithms.impl.GeometryInfoFactoryImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Performs a Delaunay triangulation on a graph by inserting vertices using an incremental algorithm. To calculate the
 * properties required for triangulation, a special set of graph items is used (see
 * {@link IGeometryInfoFactory}).
 * You can perform a triangulation on all graph or only on some of the vertices.
 */
public class Triangulator {
    /**
     * Two points closer than this are treated as the same vertex, so the second one is not
     * inserted.
     */
    private static final double EPSILON = 1.0e-6;
    /**
     * Tolerance passed to the circumcircle test; it is a separate constant from the
     * duplicate-vertex one.
     */
    private static final double DISTANCE_TOLERANCE = 1.0e-6;

    private Graph graph;
    private IGeometryInfoFactory geometryInfoFactory;
    private IGeometryInfoFactory defaultGeometryInfoFactory;

    /**
     * Constructs a new {@code Triangulator} with the specified graph and geometry info factory.
     *
     * @param graph                    the graph to triangulate; must not be {@code null}
     * @param geometryInfoFactory      the factory lending geometry information to created edges; must not be
     *                                 {@code null}
     */
    public Triangulator(Graph graph, IGeometryInfoFactory geometryInfoFactory) {
        if (graph == null) {
            throw new IllegalArgumentException("Argument 'graph' is null");
        }
        if (geometryInfoFactory == null) {
            throw new IllegalArgumentException("Argument 'geometryInfoFactory' is null");
        }

        // Used only for the super-triangle corners, which need coordinates; edges get their
        // geometry from the supplied factory.
        this.defaultGeometryInfoFactory = new GeometryInfoFactoryImpl();
        this.graph = graph;
        this.geometryInfoFactory = geometryInfoFactory;
    }

    /**
     * Returns the graph on which the triangulation is performed.
     *
     * @return a {@link Graph} instance
     */
    public Graph getGraph() {
        return this.graph;
    }

    /**
     * Returns the factory that lends geometry information to graph elements.
     *
     * @return an {@link IGeometryInfoFactory} instance
     */
    public IGeometryInfoFactory getGeometryInfoFactory() {
        return this.geometryInfoFactory;
    }

    /**
     * Builds a triangulation for the entire graph.
     *
     * @return a {@link Triangulation} instance
     * @see #triangulate(Collection)
     */
    public Triangulation triangulate() {
        // The set drops duplicates and keeps the graph's order, so insertion order, and therefore
        // the result, is repeatable.
        Set<Vertex> vertices = new LinkedHashSet<>();
        vertices.addAll(this.graph.getVertices());
        return triangulate(vertices);
    }

    /**
     * Builds a triangulation with the specified vertices. Other vertices are ignored during the triangulation but exist
     * in the result triangulation.
     * This method is equivalent to {@link #triangulate(Collection, Collection)} with all graph edges.
     *
     * @param vertices a collection of {@link Vertex} objects
     * @return a {@link Triangulation} instance
     * @see #triangulate(java.util.Collection, java.util.Collection)
     */
    public Triangulation triangulate(Collection<Vertex> vertices) {
        Set<Edge> structureEdges = new LinkedHashSet<>();
        structureEdges.addAll(this.graph.getEdges());
        return triangulate(vertices, structureEdges);
    }

    /**
     * Builds a triangulation with the specified vertices and a set of structural edges. Other vertices are ignored
     * during the triangulation but exist in the result triangulation.
     *
     * @param vertices       a collection of {@link Vertex} objects.
     * @param structureEdges a collection of edges that are kept when shared edges are removed during the
     *                       triangulation.
     * @return a {@link Triangulation} instance
     */
    public Triangulation triangulate(Collection<Vertex> vertices, Collection<Edge> structureEdges) {
        if (vertices == null) {
            throw new IllegalArgumentException("Argument 'vertices' is null");
        }
        if (structureEdges == null) {
            throw new IllegalArgumentException("Argument 'structureEdges' is null");
        }

        Triangulation triangulation = new Triangulation(this.graph);
        if (vertices.isEmpty()) {
            return triangulation;
        }
        // The super-triangle must exist first so that every inserted vertex falls inside some
        // circumcircle. It reads the first vertex, so an empty collection returns before this point.
        Triangle triangle = createSuperTriangle(triangulation, vertices);
        Set<Triangle> addedTriangles = insertVertices(triangulation, vertices, structureEdges);
        // Only the three temporary corners are removed here; the original vertices stay in the
        // graph.
        removeTriangleVertices(triangulation, addedTriangles, triangle);
        return triangulation;
    }

    /**
     * Encloses all vertices. For bounds (0,0)-(10,4): dim = 10 and the centre is (5,2), giving
     * corners (-15,-8), (5,22) and (25,-8). If all vertices coincide, dim is 0 and the three
     * corners sit on the centre.
     */
    private Triangle createSuperTriangle(Triangulation triangulation, Collection<Vertex> vertices) {
        // Define current bounds of the graph
        Iterator<Vertex> it = vertices.iterator();
        IVertexGeometryInfo info = GeometryUtils.getGeometryInfo(it.next());
        double minX = info.getX();
        double minY = info.getY();
        double maxX = minX;
        double maxY = minY;
        while (it.hasNext()) {
            info = GeometryUtils.getGeometryInfo(it.next());
            double x = info.getX();
            double y = info.getY();
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }
        double width = maxX - minX;
        double height = maxY - minY;
        double dim = width > height ? width : height;
        double x = (maxX + minX) * 0.5;
        double y = (maxY + minY) * 0.5;

        // Build super-triangle
        return createTriangle(triangulation,
                createVertex(triangulation, x - 2.0 * dim, y - dim),
                createVertex(triangulation, x, y + 2.0 * dim),
                createVertex(triangulation, x + 2.0 * dim, y - dim));
    }

    /**
     * Incremental insertion: each vertex deletes every triangle whose circumcircle contains it. It
     * is then joined to each edge on the boundary of the hole this leaves.
     */
    private Set<Triangle> insertVertices(Triangulation triangulation, Collection<Vertex> vertices, Collection<Edge> structureEdges) {
        Set<Triangle> addedTriangles = new LinkedHashSet<>();
        // Perform the main triangulation loop
        for (Vertex vertex : vertices) {
            Set<Edge> uniqueEdges = new LinkedHashSet<>();
            Set<Edge> sharedEdges = new LinkedHashSet<>();

            Set<Triangle> triangles = findCircumcircleTriangles(triangulation.getTriangles(), vertex);

            // Check whether the vertex is already inserted
            Set<Vertex> oldVertices = new LinkedHashSet<>();
            for (Triangle t : triangles) {
                oldVertices.addAll(t.getVertices());
            }
            // A vertex within EPSILON of a corner of an affected triangle is skipped and ends up
            // in no triangle.
            if (containsVertex(oldVertices, vertex)) {
                continue;
            }

            for (Triangle t : triangles) {
                // Split edges into unique and shared ones
                for (Edge edge : t.getEdges()) {
                    // An edge seen twice lies between two removed triangles, so it is inside the
                    // hole. An edge seen once is on its boundary. This relies on neighbouring
                    // triangles sharing the same Edge object.
                    if (uniqueEdges.contains(edge)) {
                        sharedEdges.add(edge);
                    } else {
                        uniqueEdges.add(edge);
                    }
                }
                triangulation.removeTriangle(t);
                // Keeps addedTriangles limited to triangles still in the triangulation.
                addedTriangles.remove(t);
            }

            // Remove shared edges
            uniqueEdges.removeAll(sharedEdges);
            // Remove all shared DT edges except structure edges
            for (Edge edge : sharedEdges) {
                // Structure edges stay in the graph even when they fall inside the hole, although
                // no triangle uses them afterwards.
                if (structureEdges.contains(edge)) {
                    continue;
                }
                triangulation.removeEdge(edge);
            }

            // Build new triangles
            for (Edge edge : uniqueEdges) {
                // Each boundary edge plus the new vertex forms one triangle that replaces the
                // removed area.
                addedTriangles.add(createTriangle(triangulation, vertex, edge.getSource(), edge.getTarget()));
            }
        }
        return addedTriangles;
    }

    private boolean containsVertex(Collection<Vertex> vertices, Vertex vertex) {
        boolean result = false;
        for (Vertex v : vertices) {
            // Vertices closer than the tolerance are treated as the same
            if (GeometryUtils.getDistance(v, vertex) < EPSILON) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A triangle is tested on its first three vertices in iteration order.
     */
    private Set<Triangle> findCircumcircleTriangles(Collection<Triangle> triangles, Vertex vertex) {
        Set<Triangle> result = new LinkedHashSet<>();
        IVertexGeometryInfo info = GeometryUtils.getGeometryInfo(vertex);
        double dx = info.getX();
        double dy = info.getY();
        for (Triangle triangle : triangles) {
            // Check if the point is inside circumcircle of the triangle
            Iterator<Vertex> it = triangle.getVertices().iterator();
            info = GeometryUtils.getGeometryInfo(it.next());
            double ax = info.getX();
            double ay = info.getY();
            info = GeometryUtils.getGeometryInfo(it.next());
            double bx = info.getX();
            double by = info.getY();
            info = GeometryUtils.getGeometryInfo(it.next());
            double cx = info.getX();
            double cy = info.getY();
            if (TriangulationUtils.inCircumcircle(dx, dy, ax, ay, bx, by, cx, cy, DISTANCE_TOLERANCE)) {
                result.add(triangle);
            }
        }
        return result;
    }

    private void removeTriangleVertices(Triangulation triangulation, Set<Triangle> addedTriangles, Triangle triangle) {
        // Remove the super-triangle vertices
        Set<Vertex> oldVertices = new LinkedHashSet<>(triangle.getVertices());
        for (Vertex vertex : oldVertices) {
            triangulation.removeVertex(vertex);
        }
    }

    private void retriangulateEdges(Triangulation triangulation, Set<Triangle> addedTriangles, Collection<Edge> structureEdges) {
        for (Edge edge : structureEdges) {
            Set<Edge> intersectedEdges = findIntersectingEdges(triangulation.getGraph().getEdges(), edge);
            intersectedEdges.remove(edge);

            if (intersectedEdges.isEmpty()) {
                continue;
            }

            // Collect triangles shared by intersected edges
            Set<Triangle> sharedTriangles = new LinkedHashSet<>();
            for (Edge e : intersectedEdges) {
                sharedTriangles.addAll(TriangulationUtils.getTriangulationInfo(e).getTriangles());
            }
            // Collect edges of shared triangles
            Set<Edge> uniqueEdges = new LinkedHashSet<>();
            for (Triangle t : sharedTriangles) {
                uniqueEdges.addAll(t.getEdges());
            }
            // Remove intersected edges from the set of unique edges
            uniqueEdges.removeAll(intersectedEdges);

            // Remove old triangles
            for (Triangle t : sharedTriangles) {
                triangulation.removeTriangle(t);
            }
            // Remove intersected triangulation edges
            for (Edge e : intersectedEdges) {
                if (structureEdges.contains(e)) {
                    continue;
                }
                triangulation.removeEdge(e);
            }

            // Build new triangles
            for (Edge e : uniqueEdges) {
                Vertex dv1 = e.getSource();
                Vertex dv2 = e.getTarget();
                if (edge.getSource() == dv1 || edge.getSource() == dv2) {
                    continue;
                }
                Edge ne1 = dv1.findEdge(edge.getSource(), false);
                if (ne1 == null) {
                    ne1 = getOrCreateEdge(triangulation, edge.getSource(), dv1);
                }
                Edge ne2 = dv2.findEdge(edge.getSource(), false);
                if (ne2 == null) {
                    ne2 = getOrCreateEdge(triangulation, edge.getSource(), dv2);
                }
                boolean triangleExists = !triangulation.findTriangles(ne1, ne2, edge).isEmpty();
                if (!triangleExists) {
                    triangulation.addTriangle(ne1, ne2, e);
                }
            }
        }
    }

    private Set<Edge> findIntersectingEdges(Collection<Edge> edges, Edge nonIntersectionEdge) {
        Set<Edge> result = new LinkedHashSet<>();
        for (Edge e : edges) {
            if (GeometryUtils.isIntersectedLine(e, nonIntersectionEdge, false)) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Throws if a triangle on these three vertices already exists, so no triangle is ever added
     * twice.
     */
    private Triangle createTriangle(Triangulation triangulation, Vertex source, Vertex target, Vertex facet) {
        boolean exist = !triangulation.findTriangles(source, target, facet).isEmpty();
        if (exist) {
            throw new RuntimeException();
        }
        return triangulation.addTriangle(
                getOrCreateEdge(triangulation, source, target),
                getOrCreateEdge(triangulation, target, facet),
                getOrCreateEdge(triangulation, facet, source));
    }

    private Edge getOrCreateEdge(Triangulation triangulation, Vertex source, Vertex target) {
        // An existing edge between the pair is reused so that adjacent triangles share one Edge
        // object. The shared-edge detection during insertion depends on this.
        Edge result = source.findEdge(target, false);
        if (result != null) {
            return result;
        }
        result = triangulation.addEdge(source, target);
        // New edges get geometry from the supplied factory, with no parameters.
        GeometryUtils.addGeometryInfo(result, this.geometryInfoFactory, Collections.emptyMap());
        return result;
    }

    private Vertex createVertex(Triangulation triangulation, double x, double y) {
        Vertex result = triangulation.addVertex();
        // The default factory reads the position from the "X" and "Y" entries.
        Map<String, Object> params = new HashMap<>();
        // Coordinates of the new vertex
        params.put("X", x);
        params.put("Y", y);
        GeometryUtils.addGeometryInfo(result, this.defaultGeometryInfoFactory, params);
        return result;
    }

    /**
     * Cleans up all resources allocated during a triangulation. After calling this method, you should not use
     * {@code Triangulator} further.
     */
    public void dispose() {
        // After this, triangulate() throws NullPointerException because the graph reference is
        // gone.
        this.graph = null;
        this.geometryInfoFactory = null;
        this.defaultGeometryInfoFactory = null;
    }
}
