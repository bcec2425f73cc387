/*
 * Builds a Delaunay triangulation of a graph's vertices by incremental Bowyer–Watson insertion.
 * triangulate first adds a large super triangle enclosing the points, then inserts the vertices
 * one by one. Each insertion removes the triangles whose circumcircle contains the new vertex and
 * fans new triangles from it to the boundary of that cavity. Finally the three super-triangle
 * vertices are removed. Edges listed as border edges are kept in the graph when a cavity is
 * cleared. Super-triangle vertices get geometry info from a built-in default factory, while all
 * new edges use the factory passed in.
 */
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
 * Объект для разбиения многоугольника на треугольники методом Делоне-Боуера-Ватсона.
 */
public class Triangulator {

    /**
     * Two points closer than this are treated as the same point, and the later one is skipped.
     */
    private static final double distanceTolerance = 1e-6;
    /**
     * Passed to inCircumcircle, where it is compared against squared distances as well as
     * coordinate differences.
     */
    private static final double circumcircleTolerance = 1e-6;
    private Graph graph;
    private IGeometryInfoFactory geometryInfoFactory;
    /**
     * Gives the super-triangle corners their X and Y geometry info.
     */
    private IGeometryInfoFactory defaultGeometryInfoFactory;
    
    
    public Triangulator(Graph graph, IGeometryInfoFactory geometryInfoFactory){
        if (graph == null){
            throw new IllegalArgumentException("Argument 'graph' is null");
        }
        if (geometryInfoFactory == null){
            throw new IllegalArgumentException("Argument 'geometryInfoFactory' is null");
        }
        defaultGeometryInfoFactory = new GeometryInfoFactoryImpl();
        this.graph = graph;
        this.geometryInfoFactory = geometryInfoFactory;
    }

    public Graph getGraph() {
        return graph;
    }
    
    public IGeometryInfoFactory getGeometryInfoFactory() {
        return geometryInfoFactory;
    }
    
    /**
     * Uses all vertices of the graph, with all its current edges as border edges.
     */
    public Triangulation triangulate(){
        Set<Vertex> vertices = new LinkedHashSet<Vertex>();
        vertices.addAll(this.graph.getVertices());
        return triangulate(vertices);
    }

    /**
     * Every edge of the graph at this point is treated as a border edge and survives cavity
     * clearing.
     */
    public Triangulation triangulate(Collection<Vertex> vertices){
        Set<Edge> edges = new LinkedHashSet<Edge>();
        edges.addAll(graph.getEdges());
        return triangulate(vertices, edges);
    }

    public Triangulation triangulate(Collection<Vertex> vertices, Collection<Edge> borderEdges){
        if (vertices == null){
            throw new IllegalArgumentException("Argument 'vertices' is null");
        }
        if (borderEdges == null){
            throw new IllegalArgumentException("Argument 'structureEdges' is null");
        }

        Triangulation triangulation = new Triangulation(this.graph);
        // The super triangle must exist before insertion so each vertex has triangles to be
        // inserted into; vertices must not be empty, since its bounding box starts from the first
        // one.
        Triangle superTriangle = addSuperTriangle(triangulation, vertices);
        insertVertices(triangulation, vertices, borderEdges);
        // Removing the three corner vertices last takes away the scaffolding once all real
        // vertices are in place.
        removeTriangleVertices(triangulation, superTriangle);
        return triangulation;
    }
    
    /**
     * Построить треугольник, описывающий все заданные точки
     */
    private Triangle addSuperTriangle(Triangulation triangulation, Collection<Vertex> points){
        Iterator<Vertex> pointIterator = points.iterator();
        Vertex vertex = pointIterator.next();
        IVertexGeometryInfo geomInfo = GeometryUtils.getGeometryInfo(vertex);
        double x = geomInfo.getX();
        double y = geomInfo.getY();
        double xmin = x; 
        double ymin = y;
        double xmax = x; 
        double ymax = y;
        while (pointIterator.hasNext()) {
            vertex = pointIterator.next();
            geomInfo = GeometryUtils.getGeometryInfo(vertex);
            x = geomInfo.getX();
            y = geomInfo.getY();

            if (x < xmin){
                xmin = x;
            }
            if (x > xmax){
                xmax = x;
            }
            if (y < ymin){
                ymin = y;
            }
            if (y > ymax){
                ymax = y;
            }
        }

        double dx = xmax - xmin;
        double dy = ymax - ymin;
        // The larger side of the bounding box sets the scale so the triangle covers both
        // dimensions.
        double dm = (dx > dy) ? dx : dy;

        double xmid = (xmax + xmin) * .5;
        double ymid = (ymax + ymin) * .5;

        // Corners lie two extents out from the box centre; e.g. a box from (0,0) to (10,4) gives
        // dm 10, centre (5,2) and corners (-15,-8), (5,22) and (25,-8).
        Vertex p1 = addVertexAt(triangulation, xmid - 2 * dm, ymid - dm);
        Vertex p2 = addVertexAt(triangulation, xmid, ymid + 2 * dm);
        Vertex p3 = addVertexAt(triangulation, xmid + 2 * dm, ymid - dm);
        Triangle result = createTriangle(triangulation, p1, p2, p3);
        return result;
    }
    
    private Set<Triangle> insertVertices(Triangulation triangulation,
                                        Collection<Vertex> vertices,
                                        Collection<Edge> borderEdges){
        Set<Triangle> circumcircleTriangles;
        Set<Edge> edges;
        Set<Edge> intersectedEdges;
        Set<Edge> nonIntersectedEdges;
        Set<Vertex> allVertices;
        Set<Triangle> result = new LinkedHashSet<Triangle>();
        for (Vertex vertex : vertices) {
            nonIntersectedEdges = new LinkedHashSet<Edge>();
            intersectedEdges = new LinkedHashSet<Edge>();
            // A linear scan over all current triangles, so each insertion costs time proportional
            // to the triangle count.
            circumcircleTriangles = findCircumcircleTriangles(triangulation.getTriangles(), vertex);
            allVertices = new LinkedHashSet<Vertex>();
            for (Triangle triangle : circumcircleTriangles) {
                allVertices.addAll(triangle.getVertices());
            }
            // If any corner of the cavity lies within distanceTolerance of the new vertex, that
            // vertex is skipped and the triangulation is left unchanged for it.
            if (containsCoincidentVertex(allVertices, vertex)){
                continue;
            }
            Iterator<Triangle> itr = circumcircleTriangles.iterator();
            while (itr.hasNext()) {
                Triangle triangle = itr.next();
                Collection<Edge> triangleEdges = triangle.getEdges();
                for (Edge triangleEdge : triangleEdges) {
                    // An edge seen once is on the cavity boundary, while one seen twice is shared
                    // by two removed triangles; e.g. removing ABC and BCD sends BC to
                    // intersectedEdges and leaves AB, CA, BD and CD as the boundary.
                    if (nonIntersectedEdges.contains(triangleEdge)){
                        intersectedEdges.add(triangleEdge);
                    } else {
                        nonIntersectedEdges.add(triangleEdge);
                    }
                }
                triangulation.removeTriangle(triangle);
                // Keeps the returned set to triangles that still exist after later insertions
                // carve them away.
                result.remove(triangle);
            }
            // оставить только граничные рёбра удалённой области
            nonIntersectedEdges.removeAll(intersectedEdges);
            edges = nonIntersectedEdges;
            for (Edge intersectedEdge : intersectedEdges) {
                // Interior edges of the cavity are deleted unless they are border edges, which
                // stay in the graph even though their triangles are gone.
                if (!borderEdges.contains(intersectedEdge)){
                    triangulation.removeEdge(intersectedEdge);
                }
            }

            // Fanning the new vertex to each boundary edge reuses that edge; in the example above
            // this yields four triangles PAB, PCA, PBD and PCD.
            for (Edge edge : edges) {
                Vertex vertex1 = edge.getSource();
                Vertex vertex2 = edge.getTarget();
                Triangle newtriangle = createTriangle(triangulation, vertex, vertex1, vertex2);
                result.add(newtriangle);
            }
        }
        return result;
    }
    
    private static boolean containsCoincidentVertex(Collection<Vertex> vertices, Vertex someVertex){
        boolean result = false;
        for (Vertex vertex : vertices) {
            double distance = GeometryUtils.getDistance(vertex, someVertex);
            if (distance < distanceTolerance){
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Найти все треугольники, которые содержат точку в описанном круге
     */
    private static Set<Triangle> findCircumcircleTriangles(Collection<Triangle> triangles, Vertex vertex){
        Set<Triangle> result = new LinkedHashSet<Triangle>();
        IVertexGeometryInfo geomInfo;
        double xp, yp;
        geomInfo = GeometryUtils.getGeometryInfo(vertex);
        xp = geomInfo.getX();
        yp = geomInfo.getY();
        for (Triangle triangle : triangles) {
            Iterator<?> vertexIterator = triangle.getVertices().iterator();
            Vertex v;
            v = (Vertex) vertexIterator.next();
            double xa, ya;
            geomInfo = GeometryUtils.getGeometryInfo(v);
            xa = geomInfo.getX();
            ya = geomInfo.getY();
            v = (Vertex) vertexIterator.next();
            double xb, yb;
            geomInfo = GeometryUtils.getGeometryInfo(v);
            xb = geomInfo.getX();
            yb = geomInfo.getY();
            v = (Vertex) vertexIterator.next();
            double xc, yc;
            geomInfo = GeometryUtils.getGeometryInfo(v);
            xc = geomInfo.getX();
            yc = geomInfo.getY();

            if (TriangulationUtils.inCircumcircle(xp, yp, xa, ya, xb, yb, xc, yc, circumcircleTolerance)){
                result.add(triangle);
            }
        }
        return result;
    }
    
    private static void removeTriangleVertices(Triangulation triangulation, Triangle superTriangle){
        // The vertex set is copied before removal so the loop does not read from the triangle
        // while its vertices are being removed.
        Set<Vertex> removedVerteces = new LinkedHashSet<Vertex>(superTriangle.getVertices());
        for (Vertex vertex : removedVerteces) {
            triangulation.removeVertex(vertex);
        }
    }
    
    /**
     * Restores each structure edge that other edges cross. The triangles on the crossing edges are
     * removed, and crossing edges that are not structure edges are deleted. The hole is then
     * refilled by triangles joining the start vertex of the structure edge to each edge left
     * around the hole.
     */
    private void recoverStructureEdges(Triangulation triangulation, Collection<Edge> structureEdges){
        for (Edge structureEdge : structureEdges) {
            Set<Edge> intersectedEdges = findIntersectingEdges(triangulation.getGraph().getEdges(), structureEdge);
            // The structure edge is dropped from its own crossing set; if nothing else crosses it,
            // nothing changes.
            intersectedEdges.remove(structureEdge);
            if (intersectedEdges.isEmpty()){
                continue;
            }
            // Найти все треугольники, содержащие пересекающие рёбра
            Set<Triangle> triangles = new LinkedHashSet<Triangle>();
            for (Edge intersectedEdge : intersectedEdges) {
                // Each crossing edge must carry triangulation info, since getTriangulationInfo
                // throws otherwise.
                IEdgeTriangulationInfo e2tInfo = TriangulationUtils.getTriangulationInfo(intersectedEdge);
                triangles.addAll(e2tInfo.getTriangles());
            }
            // Собрать рёбра этих треугольников, исключив пересекающие рёбра
            Set<Edge> remainingEdges = new LinkedHashSet<Edge>();
            for (Triangle triangle : triangles) {
                remainingEdges.addAll(triangle.getEdges());
            }
            remainingEdges.removeAll(intersectedEdges);
            // удалить треугольники из триангуляции
            for (Triangle triangle : triangles) {
                triangulation.removeTriangle(triangle);
            }
            // удалить все пересекающие рёбра, не являющиеся структурными
            for (Edge intersectedEdge : intersectedEdges) {
                if (structureEdges.contains(intersectedEdge)){
                    continue;
                }
                triangulation.removeEdge(intersectedEdge);
            }
            // добавить треугольники с вершиной в начале структурного ребра
            for (Edge remainingEdge : remainingEdges) {
                Vertex vertex1 = remainingEdge.getSource();
                Vertex vertex2 = remainingEdge.getTarget();
                // Edges already touching the start vertex cannot form a triangle with it and are
                // skipped.
                if ((structureEdge.getSource() == vertex1) || (structureEdge.getSource() == vertex2)){
                    continue;
                }
                Edge e2 = vertex1.findEdge(structureEdge.getSource(), false);
                if (e2 == null){
                    e2 = getOrAddEdge(triangulation, structureEdge.getSource(), vertex1);                    
                }
                Edge e3 = vertex2.findEdge(structureEdge.getSource(), false);
                if (e3 == null){
                    e3 = getOrAddEdge(triangulation, structureEdge.getSource(), vertex2);                    
                }
                Set<Triangle> testTriangles = triangulation.findTriangles(e2, e3, structureEdge);
                if (!testTriangles.isEmpty()){
                    continue;
                }
                Triangle result = triangulation.addTriangle(e2, e3, remainingEdge);
            }
        }        
    }
    
    private static Set<Edge> findIntersectingEdges(Collection<Edge> edges, Edge someEdge){
        Set<Edge> result = new LinkedHashSet<Edge>();
        for (Edge edge : edges) {
            if (GeometryUtils.isIntersectedLine(edge, someEdge, false)){
                result.add(edge);
            }
        }
        return result;
    }

    /**
     * Создать треугольник
     * 
     * Сначала рёбра, потом треугольник
     */
    private Triangle createTriangle(Triangulation triangulation, Vertex vertex1, Vertex vertex2, Vertex vertex3){
        Set<Triangle> triangles = triangulation.findTriangles(vertex1, vertex2, vertex3);
        // Guards against building a duplicate triangle on the same three vertices; creation stops
        // with a RuntimeException.
        if (!triangles.isEmpty()){
            throw new RuntimeException();
        }
        // Edges come first because addTriangle takes edges, and reusing existing ones keeps
        // neighbouring triangles sharing a single edge.
        Edge e1 = getOrAddEdge(triangulation, vertex1, vertex2);
        Edge e2 = getOrAddEdge(triangulation, vertex2, vertex3);
        Edge e3 = getOrAddEdge(triangulation, vertex3, vertex1);
        Triangle result = triangulation.addTriangle(e1, e2, e3);
        return result;
    }
    
    /**
     * Получить или создать ребро в этом графе между двумя заданными вершинами
     */
    private Edge getOrAddEdge(Triangulation triangulation, Vertex vertex1, Vertex vertex2){
        // An existing edge between the two vertices is returned as is, with no new geometry info.
        Edge result = vertex1.findEdge(vertex2, false);
        if (result != null){
            return result;
        }
        result = triangulation.addEdge(vertex1, vertex2);
        
        Map<String, Object> attr = Collections.emptyMap();
        // New edges get geometry info from the caller's factory with no attributes.
        GeometryUtils.addGeometryInfo(result, this.geometryInfoFactory, attr);
        return result;
    }

    private Vertex addVertexAt(Triangulation triangulation, double x, double y){
        Vertex v = triangulation.addVertex();

        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("X", x);
        attributes.put("Y", y);
        GeometryUtils.addGeometryInfo(v, this.defaultGeometryInfoFactory, attributes);

        return v;
    }
    
    /**
     * After this the graph is null, so the object should not be used again.
     */
    public void dispose(){
        this.graph = null;
        this.geometryInfoFactory = null;
        this.defaultGeometryInfoFactory = null;
    }
    
}
