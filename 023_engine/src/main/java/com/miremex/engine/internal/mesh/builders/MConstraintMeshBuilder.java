/*
 * Turns a list of segments into a triangulated mesh. Each array contributes one constrained edge
 * from its first two points, and equal points share a vertex. Optional grid vertices are added
 * away from those edges, a TRCTriangulator fills in triangles, and MTriangulationMeshBuilder
 * converts the result into mesh cells and links.
 */
package com.miremex.engine.internal.mesh.builders;

import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.mesh.IMMeshFactory;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;
import com.miremex.engine.internal.triangulation.impl.TEdge;
import com.miremex.engine.internal.triangulation.impl.TTriangle;
import com.miremex.engine.internal.triangulation.impl.TTriangulation;
import com.miremex.engine.internal.triangulation.impl.TTriangulationFactory;
import com.miremex.engine.internal.triangulation.impl.TVertex;
import com.miremex.engine.internal.triangulation.rc.TRCTriangulator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MConstraintMeshBuilder{

    /**
     * Each array is read only at indices 0 and 1.
     */
    private List<Point[]> contours;

    public MConstraintMeshBuilder(List<Point[]> contours) {
        this.contours = contours;
    }

    /**
     * Passes minGrid 0, which addGridVertices treats as "no grid".
     */
    public <MG extends MAbstractMesh<MG, MV, ME>, MV extends MAbstractVertex<MG, MV, ME>, ME extends MAbstractEdge<MG, MV, ME>> void build(MG mesh, IMMeshFactory<MG, MV, ME> factory, double edgeGap, double maxArea){
        build(mesh, factory, edgeGap, maxArea, 0);
    }

    public <MG extends MAbstractMesh<MG, MV, ME>, MV extends MAbstractVertex<MG, MV, ME>, ME extends MAbstractEdge<MG, MV, ME>> void build(MG mesh, IMMeshFactory<MG, MV, ME> factory, double edgeGap, double maxArea, double minGrid){
        // The segments must be added before the grid, because the grid's bounding box and distance
        // test read the vertices and edges already in the triangulation.
        TTriangulation triangulation = triangulate2(contours, minGrid);
        MTriangulationMeshBuilder<TTriangulation, TVertex, TEdge, TTriangle> builder = new MTriangulationMeshBuilder<>(triangulation);
        builder.build(mesh, factory, edgeGap, maxArea);
    }


    private static TTriangulation triangulate2(List<Point[]> contours, double minGrid){
        TTriangulation triangulation = new TTriangulation();
        TTriangulationFactory factory = new TTriangulationFactory();
        addConstraintContours(triangulation, factory, contours);
        addGridVertices(triangulation, factory, minGrid);

        TRCTriangulator<TTriangulation, TVertex, TEdge, TTriangle> triangulator = new TRCTriangulator<>(triangulation, factory);
        triangulator.triangulate();

        return triangulation;
    }

    private static void addGridVertices(TTriangulation triangulation, TTriangulationFactory factory, double minGrid) {
        // A zero, negative or Double.MAX_VALUE spacing disables the grid entirely.
        if(minGrid == Double.MAX_VALUE || minGrid <= 0){
            return;
        }

        // Bounding box of the vertices added so far. With no vertices, min stays at MAX_VALUE and
        // max at -MAX_VALUE, so the loops below do not run.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (TVertex vertex : triangulation.getVertices()) {
            if(vertex.getX() < minX){
                minX = vertex.getX();
            }
            if(vertex.getY() < minY){
                minY = vertex.getY();
            }
            if(vertex.getX() > maxX){
                maxX = vertex.getX();
            }
            if(vertex.getY() > maxY){
                maxY = vertex.getY();
            }
        }

        // Both loops stop strictly below the maximum. For example, with minX 0, maxX 10 and step
        // 3, x takes 0, 3, 6 and 9, so no point lies on the far edges of the box.
        for (double x = minX; x < maxX; x+= minGrid) {
            for (double y = minY; y < maxY; y+= minGrid) {
                // skip grid points lying too close to any constraint edge
                boolean ok = true;
                // Runs before triangulation, so only the edges added so far are tested. Every grid
                // point is checked against each of them.
                for (TEdge edge : triangulation.getEdges()) {
                    double distance = Utilities.getDistanceFromPointToSegment(edge.getSource().getX(), edge.getSource().getY(),
                            edge.getTarget().getX(), edge.getTarget().getY(),
                            x, y);
                    // With minGrid 4, any point closer than 3 to an edge is dropped.
                    if(distance < minGrid * 0.75){
                        ok = false;
                        break;
                    }
                }

                if(ok){
                    TVertex vertex = factory.createVertex();
                    vertex.setXY(x, y);
                    triangulation.addVertex(vertex);
                }
            }
        }

    }

    private static void addConstraintContours(TTriangulation tri, TTriangulationFactory factory, List<Point[]> contours) {
        // Keys rely on Point equality, so segments whose endpoints are equal share one vertex and
        // join into chains.
        Map<Point, TVertex> mapPointToVertex = new HashMap<>();
        for (Point[] contour : contours) {
            TVertex src = mapPointToVertex.get(contour[0]);
            if(src == null){
                src = createPointVertex(tri, factory, contour[0]);
                mapPointToVertex.put(contour[0], src);
            }

            TVertex trg = mapPointToVertex.get(contour[1]);
            if(trg == null){
                trg = createPointVertex(tri, factory, contour[1]);
                mapPointToVertex.put(contour[1], trg);
            }

            addConstraintEdge(tri, factory, src, trg);
        }
    }


    private static TVertex createPointVertex(TTriangulation tri, TTriangulationFactory factory, Point point) {
        TVertex vertex = factory.createVertex();
        vertex.setXY(point.x, point.y);
        tri.addVertex(vertex);
        return vertex;
    }


    /**
     * The constraint flag is what later stops the mesh builder from merging cells or creating
     * links across this edge.
     */
    private static TEdge addConstraintEdge(TTriangulation tri, TTriangulationFactory factory, TVertex src, TVertex trg) {
        TEdge edge = factory.createEdge();
        tri.addEdge(edge, src, trg);
        tri.setConstraint(edge, true);
        return edge;
    }



}
