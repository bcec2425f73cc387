/*
 * Static helpers for triangulation: attaching and reading per-vertex and per-edge triangulation
 * info stored under the name of GraphNodeInfos.Triangulation, a point-in-circumcircle test for
 * Delaunay insertion, and the centroid of a triangle from its vertices' geometry info. The class
 * holds no state and cannot be instantiated.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.GraphNodeInfos;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * Вспомогательный класс для работы с узлами графа, используемыми
 * для триангуляции.
 */
public final class TriangulationUtils {
    
    /**
     * Throws even when reached by reflection, so no instance can exist.
     */
    private TriangulationUtils(){
        throw new UnsupportedOperationException();
    }

    // Vertices
    @SuppressWarnings("unchecked")
    public static <T extends IVertexTriangulationInfo> T addTriangulationInfo(Vertex vertex, 
            ITriangulationInfoFactory factory, 
            Map<String, Object> attributes){
        if (vertex == null){
            throw new IllegalArgumentException("Argument 'vertex' is null");
        }
        if (factory == null){
            throw new IllegalArgumentException("Argument 'factory' is null");
        }
        IVertexTriangulationInfo info = factory.createVertexInfo(vertex, attributes);
        vertex.addInfo(GraphNodeInfos.Triangulation.getName(), info);
        // Unchecked cast: the caller's T must match what the factory created, or a
        // ClassCastException appears where the result is assigned.
        return (T)info;
    }
    
    @SuppressWarnings("unchecked")
    public static <T extends IVertexTriangulationInfo> T getTriangulationInfo(Vertex vertex){
        if (vertex == null){
            throw new IllegalArgumentException("Argument 'vertex' is null");
        }
        // Reading fails fast with IllegalArgumentException rather than returning null when no info
        // was attached.
        if (!vertex.isSupportedInfo(GraphNodeInfos.Triangulation.getName())){
            throw new IllegalArgumentException("Argument 'vertex' not supported triangulation info");
        }
        return (T)vertex.getInfo(GraphNodeInfos.Triangulation.getName());
    }
    
    // Edges
    @SuppressWarnings("unchecked")
    public static <T extends IEdgeTriangulationInfo> T addTriangulationInfo(Edge edge, 
            ITriangulationInfoFactory factory, 
            Map<String, Object> attributes){
        if (edge == null){
            throw new IllegalArgumentException("Argument 'edge' is null");
        }
        if (factory == null){
            throw new IllegalArgumentException("Argument 'factory' is null");
        }
        IEdgeTriangulationInfo info = factory.createEdgeInfo(edge, attributes);
        edge.addInfo(GraphNodeInfos.Triangulation.getName(), info);
        return (T)info;
    }
    
    @SuppressWarnings("unchecked")
    public static <T extends IEdgeTriangulationInfo> T getTriangulationInfo(Edge edge){
        if (edge == null){
            throw new IllegalArgumentException("Argument 'edge' is null");
        }
        if (!edge.isSupportedInfo(GraphNodeInfos.Triangulation.getName())){
            throw new IllegalArgumentException("Argument 'edge' not supported triangulation info");
        }
        return (T)edge.getInfo(GraphNodeInfos.Triangulation.getName());
    }
    
    // Other
    
    /**
     * Определить, находится ли точка P в описанной окружности треугольника ABC,
     * или на границе относительно некоторой точности.
     */
    public static boolean inCircumcircle(double xp, double yp,
                                         double xa, double ya,
                                         double xb, double yb,
                                         double xc, double yc,
                                         double tol){
        double xc0, yc0;
        double rr;
        // The circumcentre is found as the intersection of the perpendicular bisectors of AB and
        // BC; if all three points share a y within tol no such point is computed and the test
        // reports outside.
        if ((Math.abs(ya - yb) < tol) && (Math.abs(yb - yc) < tol)) {
            return false;
        } else if (Math.abs(yb - ya) < tol) {
            double m2 = -(xc - xb) / (yc - yb);
            double mx2 = (xb + xc) * .5;
            double my2 = (yb + yc) * .5;

            xc0 = (xb + xa) * .5;
            yc0 = m2 * (xc0 - mx2) + my2;
        } else if (Math.abs(yc - yb) < tol) {
            double m1 = -(xb - xa) / (yb - ya);
            double mx1 = (xa + xb) * .5;
            double my1 = (ya + yb) * .5;

            xc0 = (xc + xb) * .5;
            yc0 = m1 * (xc0 - mx1) + my1;
        } else {
            double m1 = -(xb - xa) / (yb - ya);
            double m2 = -(xc - xb) / (yc - yb);
            double mx1 = (xa + xb) * .5;
            double mx2 = (xb + xc) * .5;
            double my1 = (ya + yb) * .5;
            double my2 = (yb + yc) * .5;

            // Both bisectors written as y = m(x - mx) + my and set equal to solve for x.
            xc0 = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
            yc0 = m1 * (xc0 - mx1) + my1;
        }

        double dx = xb - xc0;
        double dy = yb - yc0;
        // Squared radius, measured from B; squared distances avoid a square root. In the example
        // above it is 2.
        rr = dx * dx + dy * dy;

        dx = xp - xc0;
        dy = yp - yc0;
        double ds = dx * dx + dy * dy;
        // Inclusive test with tol applied to squared distances; in the example above P(1,1) gives
        // 0, inside, and P(3,3) gives 8, outside.
        return (ds <= rr) || (Math.abs(ds - rr) < tol);
    }
    
    /**
     * Вернуть позицию центра медиан для треугольника
     */
    public static GeometryUtils.Point getCentroidPoint(Triangle triangle){
        if (triangle == null){
            throw new IllegalArgumentException("Argument 'triangle' is null");
        }
        // Only the first three vertices are read; the triangle is expected to have at least three.
        Iterator<?> vertexIterator = triangle.getVertices().iterator(); 
        Vertex v1 = (Vertex)vertexIterator.next();
        Vertex v2 = (Vertex)vertexIterator.next();
        Vertex v3 = (Vertex)vertexIterator.next();

        IVertexGeometryInfo geomInfo;
        double x1, y1;
        geomInfo = GeometryUtils.getGeometryInfo(v1);
        x1 = geomInfo.getX();
        y1 = geomInfo.getY();
        double x2, y2;
        geomInfo = GeometryUtils.getGeometryInfo(v2);
        x2 = geomInfo.getX();
        y2 = geomInfo.getY();
        double x3, y3;
        geomInfo = GeometryUtils.getGeometryInfo(v3);
        x3 = geomInfo.getX();
        y3 = geomInfo.getY();

        GeometryUtils.Point p1 = new GeometryUtils.Point();
        // The centroid is the crossing of two medians, from v2 to the midpoint of v3 and v1 and
        // from v3 to the midpoint of v1 and v2; e.g. (0,0), (3,0), (0,3) give medians meeting at
        // (1,1). Callers in this package treat a null result as no centroid.
        return GeometryUtils.intersectionSegments(p1,
                x2, y2,
                (x3 + x1) * .5, (y3 + y1) * .5,
                x3, y3,
                (x1 + x2) * .5, (y1 + y2) * .5,
                false);
    }

}
