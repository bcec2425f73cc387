/*
 * Builds a new graph dual to a triangulation: each triangle whose centroid can be computed becomes
 * one vertex placed at that centroid, and two such vertices are joined when their triangles list
 * each other as incidents. build first creates all centroid vertices into an ordered map, then
 * walks that map to add the edges, and finally keeps the map so getVertexDictionary can link
 * triangles to their dual vertices; before build runs that getter returns null. Vertices get X and
 * Y geometry attributes and edges get empty ones, both through the factory given to the
 * constructor.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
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
 * Объект для получения геометрического графа Вороного - дуального графа по отношению к триангуляции в виде графа.
 */
public class TriangulationDualGraphBuilder {

    private Triangulation triangulation;

    private IGeometryInfoFactory geometryInfoFactory;

    /**
     * Filled by build and emptied by dispose; maps each source triangle to its dual vertex in the
     * last built graph.
     */
    private Map<Triangle, Vertex> vertexDictionary;
    
    public TriangulationDualGraphBuilder(Triangulation triangulation, 
            IGeometryInfoFactory geometryInfoFactory){
        this.triangulation = triangulation;
        this.geometryInfoFactory = geometryInfoFactory;
    }

    public Triangulation getTriangulation() {
        return triangulation;
    }

    public IGeometryInfoFactory getGeometryInfoFactory() {
        return geometryInfoFactory;
    }
    
    public Map<Triangle, Vertex> getVertexDictionary() {
        return vertexDictionary;
    }
    
    public Graph build(){
        Graph result = new Graph();
        // Vertices must exist before edges, because addDualEdges looks up both ends of each edge
        // in this map.
        Map<Triangle, Vertex> vertexDictionary = this.createCentroidVertices(result, this.triangulation.getTriangles());
        addDualEdges(result, vertexDictionary);
        this.vertexDictionary = vertexDictionary;
        return result;
    }
    
    private Map<Triangle, Vertex> createCentroidVertices(Graph graph, Collection<Triangle> triangles){
        Map<Triangle, Vertex> vertexDictionary = new LinkedHashMap<Triangle, Vertex>();
        for (Triangle triangle : triangles) {
            Vertex vertex = createCentroidVertex(graph, triangle);
            // A triangle whose centroid comes back null is left out of the map, so it gets no
            // vertex and no edges.
            if (vertex != null){
                vertexDictionary.put(triangle, vertex);
            }
        }
        return vertexDictionary;
    }
    
    private Set<Edge> addDualEdges(Graph graph, Map<Triangle, Vertex> vertexDictionary){
        Set<Edge> result = new LinkedHashSet<Edge>();
        for (Triangle sourceTriangle : vertexDictionary.keySet()) {
            Vertex sourceVertex = vertexDictionary.get(sourceTriangle);
            Collection<Triangle> incidentTriangles = sourceTriangle.getIncidents();
            for (Triangle triangle : incidentTriangles) {
                Vertex vertex = vertexDictionary.get(triangle);
                // Incident triangles with no dual vertex in the map are skipped rather than given
                // one here.
                if (vertex == null){
                    continue;
                }
                // The same pair is met once from each side when both triangles list each other, so
                // an existing edge is reused instead of adding a parallel one.
                if (sourceVertex.findEdge(vertex, false) != null){
                    continue;
                }
                Edge edge = addEdge(graph, sourceVertex, vertex);
                result.add(edge);
            }
        }
        return result;
    }
    
    private Vertex createCentroidVertex(Graph graph, Triangle triangle){
        GeometryUtils.Point tCenter = TriangulationUtils.getCentroidPoint(triangle);
        if (tCenter == null) {
            return null;
        } else {
            return addCentroidVertex(graph, triangle, tCenter.getX(), tCenter.getY());
        }
    }

    protected Vertex addCentroidVertex(Graph graph, Triangle triangle, double x, double y){
        Vertex vertex = graph.addVertex();

        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("X", x);
        attributes.put("Y", y);
        GeometryUtils.addGeometryInfo(vertex, this.geometryInfoFactory, attributes);

        return vertex;
    }
    
    protected Edge addEdge(Graph graph, Vertex source, Vertex target){
        Edge edge = graph.addEdge(source, target);

        Map<String, Object> attr = Collections.emptyMap();
        GeometryUtils.addGeometryInfo(edge, this.geometryInfoFactory, attr);

        return edge;
    }
    
    /**
     * Clears the map filled by build, so it expects build to have been called first.
     */
    public void dispose(){
        this.triangulation = null;
        this.geometryInfoFactory = null;
        this.vertexDictionary.clear();
    }
    
}
