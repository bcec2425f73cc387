/*
 * Splits triangles of a triangulation in place, each into three smaller triangles that meet at its
 * centroid. The centroid vertices are all created first, before any triangle is touched. Only then
 * is each original triangle removed and replaced by three triangles, each built from one of its
 * edges and two spokes running to the centroid. The protected overload returns, for each split
 * triangle, the set of triangles that replaced it; the public one discards it. Vertices get X and
 * Y geometry attributes and new edges empty ones, both via the factory, which the constructor
 * requires to be non-null.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IGeometryInfoFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Объект для разбиения треугольников триангуляции на три части через их центроиды.
 */
public class TriangulationFragmentator {

    private IGeometryInfoFactory geometryInfoFactory;
    
    public TriangulationFragmentator(IGeometryInfoFactory geometryInfoFactory){
        if (geometryInfoFactory == null){
            throw new IllegalArgumentException("Argument 'geometryInfoFactory' is null");
        }
        this.geometryInfoFactory = geometryInfoFactory;
    }

    public IGeometryInfoFactory getGeometryInfoFactory() {
        return geometryInfoFactory;
    }
    
    public void fragmentation(Triangulation triangulation){
        if (triangulation == null){
            throw new IllegalArgumentException("Argument 'triangulation' is null");
        }
        this.fragmentation(triangulation, triangulation.getTriangles());
    }
    
    protected Map<Triangle, Set<Triangle>> fragmentation(Triangulation triangulation, Collection<Triangle> triangles){
        // Centroids are computed for every triangle before fragmentTriangles removes any of them,
        // and the later loop iterates this map rather than the triangulation's own triangle
        // collection while that collection changes.
        Map<Triangle, Vertex> vertexDictionary = this.createCentroidVertices(triangulation, triangles);
        return fragmentTriangles(triangulation, vertexDictionary);
    }
    
    private Map<Triangle, Vertex> createCentroidVertices(Triangulation triangulation, Collection<Triangle> triangles){
        Map<Triangle, Vertex> vertexDictionary = new LinkedHashMap<Triangle, Vertex>();
        for (Triangle triangle : triangles) {
            Vertex vertex = createCentroidVertex(triangulation, triangle);
            // A triangle with a null centroid is not split and stays in the triangulation as it
            // was.
            if (vertex != null){
                vertexDictionary.put(triangle, vertex);
            }
        }
        return vertexDictionary;
    }
    
    private Map<Triangle, Set<Triangle>> fragmentTriangles(Triangulation triangulation, Map<Triangle, Vertex> vertexDictionary){
        Map<Triangle, Set<Triangle>> result = 
                new LinkedHashMap<Triangle, Set<Triangle>>();
        for (Triangle triangle : vertexDictionary.keySet()) {
           Set<Triangle> subdivision = new LinkedHashSet<Triangle>();
           result.put(triangle, subdivision);
           Vertex centroidVertex = vertexDictionary.get(triangle);
           // The edges are copied before removeTriangle so the loop works on a fixed set while the
           // triangulation changes.
           Collection<Edge> edges = new LinkedHashSet<Edge>(triangle.getEdges());
           triangulation.removeTriangle(triangle);
           for (Edge edge : edges) {
               Vertex v1 = edge.getSource();
               Vertex v2 = edge.getTarget();
               // Each corner is shared by two edges, so spokes are looked up before adding: for
               // edges AB, BC, CA the first adds spokes to A and B, the second reuses B and adds
               // C, the third reuses both, giving three spokes and three triangles.
               Edge e1 = centroidVertex.findEdge(v1, false);
               if (e1 == null){
                   e1 = addEdge(triangulation, centroidVertex, v1);
               }
               Edge e2 = centroidVertex.findEdge(v2, false);
               if (e2 == null){
                   e2 = addEdge(triangulation, centroidVertex, v2);
               }
               Triangle newTriangle = triangulation.addTriangle(edge, e1, e2);
               subdivision.add(newTriangle);
            }
        }
        return result;
    }
    
    private Vertex createCentroidVertex(Triangulation triangulation, Triangle triangle){
        GeometryUtils.Point tCenter = TriangulationUtils.getCentroidPoint(triangle);
        if (tCenter == null) {
            return null;
        } else {
            return addCentroidVertex(triangulation, triangle, tCenter.getX(), tCenter.getY());
        }
    }

    protected Vertex addCentroidVertex(Triangulation triangulation, Triangle triangle, double x, double y){
        Vertex vertex = triangulation.addVertex();

        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("X", x);
        attributes.put("Y", y);
        GeometryUtils.addGeometryInfo(vertex, this.geometryInfoFactory, attributes);

        return vertex;
    }
    
    protected Edge addEdge(Triangulation triangulation, Vertex source, Vertex target){
        Edge edge = triangulation.addEdge(source, target);

        Map<String, Object> attr = Collections.emptyMap();
        GeometryUtils.addGeometryInfo(edge, this.geometryInfoFactory, attr);

        return edge;
    }
    
    public void dispose(){
        this.geometryInfoFactory = null;
    }
    
}
