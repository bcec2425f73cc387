/*
 * Converts a triangulation into a mesh of polygonal cells. Every triangulation vertex becomes an
 * MPoint that all cells share. Each triangle becomes a cell, except that two right triangles
 * forming an axis-aligned rectangle merge into one quad cell. A second pass links adjacent cells
 * across non-constraint edges with a gate and a narrowed portal. Finally, connected components are
 * numbered through treeId.
 */
package com.miremex.engine.internal.mesh.builders;

import com.miremex.engine.internal.mesh.IMMeshFactory;
import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.MUtilities;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;
import com.miremex.engine.internal.triangulation.impl.TAbstractEdge;
import com.miremex.engine.internal.triangulation.impl.TAbstractTriangle;
import com.miremex.engine.internal.triangulation.impl.TAbstractTriangulation;
import com.miremex.engine.internal.triangulation.impl.TAbstractVertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MTriangulationMeshBuilder<TG extends TAbstractTriangulation<TG, TV, TE, TT>, TV extends TAbstractVertex<TG, TV, TE, TT>, TE extends TAbstractEdge<TG, TV, TE, TT>, TT extends TAbstractTriangle<TG, TV, TE, TT>> {

    private TG triangulation;

    public MTriangulationMeshBuilder(TG triangulation) {
        this.triangulation = triangulation;
    }

    public TG getTriangulation() {
        return triangulation;
    }

    /**
     * Tree ids must be assigned after the edges exist, because labelTree walks each vertex's
     * edges.
     */
    public <MG extends MAbstractMesh<MG, MV, ME>, MV extends MAbstractVertex<MG, MV, ME>, ME extends MAbstractEdge<MG, MV, ME>> void build(MG mesh, IMMeshFactory<MG, MV, ME> factory, double edgeGap, double maxArea){
        buildMeshFromTriangulation(mesh, factory, edgeGap, maxArea);
        assignTreeIds(mesh);
    }

    /**
     * A treeId of 0 means unlabelled. Ids start at 1 and grow by one per component, in the order
     * the mesh returns its vertices.
     */
    private <MG extends MAbstractMesh<MG, MV, ME>, MV extends MAbstractVertex<MG, MV, ME>, ME extends MAbstractEdge<MG, MV, ME>> void assignTreeIds(MG mesh) {
        int treeId = 1;
        for (MV vertex : mesh.getVertices()) {
            if(vertex.getTreeId() != 0){
                continue;
            }

            labelTree(vertex, treeId);
            treeId++;
        }
    }

    /**
     * Breadth-first flood fill that processes one frontier set per round. A vertex reached twice
     * within a frontier is skipped by the treeId check once it has been labelled.
     */
    private <MG extends MAbstractMesh<MG, MV, ME>, MV extends MAbstractVertex<MG, MV, ME>, ME extends MAbstractEdge<MG, MV, ME>> void labelTree(MV start, int id) {
        Set<MV> vertices = new LinkedHashSet<>();
        vertices.add(start);
        Set<MV> newVertices = new LinkedHashSet<>();

        while (!vertices.isEmpty()){
            for (MV vertex : vertices) {
                if(vertex.getTreeId() != 0){
                    continue;
                }
                vertex.setTreeId(id);

                for (ME edge : vertex.getEdges()) {
                    MV neighbour = edge.getOpposite(vertex);
                    if(neighbour.getTreeId() != 0){
                        continue;
                    }

                    newVertices.add(neighbour);
                }
            }
            vertices.clear();
            vertices.addAll(newVertices);
            newVertices.clear();
        }

    }

    private <MG extends MAbstractMesh<MG, MV, ME>, MV extends MAbstractVertex<MG, MV, ME>, ME extends MAbstractEdge<MG, MV, ME>> void buildMeshFromTriangulation(MG mesh, IMMeshFactory<MG, MV, ME> factory, double edgeGap, double maxArea) {
        // Maps each triangulation vertex to one MPoint, so that contours of neighbouring cells use
        // the same instances. addPoint throws if an equal point is already present.
        Map<TV, MPoint> pointsMaps = new HashMap<>();
        for (TV vertex : triangulation.getVertices()) {
            MPoint point = new MPoint(vertex.getX(), vertex.getY());
            pointsMaps.put(vertex, point);
            mesh.addPoint(point);
        }


        Map<TT, MV> triangleToVertexMap = new HashMap<>();
        for (TT triangle : triangulation.getTriangles()) {
            // This triangle was already absorbed into a quad by an earlier triangle.
            if(triangleToVertexMap.containsKey(triangle)){
                continue;
            }

            MV vertex = factory.createVertex();
            List<MPoint> contour = new ArrayList<>(4);

            triangleToVertexMap.put(triangle, vertex);
            // Neighbours already assigned to a cell cannot be merged again.
            for (TT neighbour : triangle.getTriangles()) {
                if(triangleToVertexMap.containsKey(neighbour)){
                    continue;
                }

                TE sharedEdge = triangle.findSharedEdge(neighbour);
                TV triangleVertex = triangle.getOppositeVertex(sharedEdge);
                TV neighbourVertex = neighbour.getOppositeVertex(sharedEdge);
                TV source = sharedEdge.getSource();
                TV target = sharedEdge.getTarget();

                // A constraint edge, or one parallel to an axis, cannot be the diagonal of an
                // axis-aligned rectangle.
                if(sharedEdge.isConstraint() || source.getX() == target.getX() || source.getY() == target.getY()){
                    continue;
                }

                // two triangles sharing a diagonal of an axis-aligned rectangle are merged into one quad cell
                if((triangleVertex.getX() == source.getX() && triangleVertex.getY() == target.getY()
                        && neighbourVertex.getX() == target.getX() && neighbourVertex.getY() == source.getY()) ||
                        (triangleVertex.getX() == target.getX() && triangleVertex.getY() == source.getY()
                                && neighbourVertex.getX() == source.getX() && neighbourVertex.getY() == target.getY())){
                    // The points are listed around the rectangle. For example, source (0,0),
                    // target (2,1), triangleVertex (0,1) and neighbourVertex (2,0) give (0,0),
                    // (0,1), (2,1), (2,0).
                    contour.add(pointsMaps.get(source));
                    contour.add(pointsMaps.get(triangleVertex));
                    contour.add(pointsMaps.get(target));
                    contour.add(pointsMaps.get(neighbourVertex));
                    triangleToVertexMap.put(neighbour, vertex);
                    // Only one neighbour can be merged per triangle.
                    break;
                }
            }
            // No merge happened, so the cell is the triangle itself.
            if(contour.isEmpty()){
                for (TV v : triangle.getVertices()) {
                    contour.add(pointsMaps.get(v));
                }
            }

            mesh.addVertex(vertex, contour);
        }

        // Both triangles of a quad map to the same vertex, so their shared diagonal is skipped by
        // the equality check. Each adjacent pair is visited once from each side, so an edge is
        // created in both directions.
        for (TT triangle : triangulation.getTriangles()) {
            MV vertex1 = triangleToVertexMap.get(triangle);

            for (TT neighbour : triangle.getTriangles()) {
                MV vertex2 = triangleToVertexMap.get(neighbour);

                if(vertex1 == vertex2){
                    continue;
                }

                TE sharedEdge = triangle.findSharedEdge(neighbour);
                // Constraint edges separate cells without a link.
                if(sharedEdge.isConstraint()){
                    continue;
                }

                // The gate points are copies, so later changes to an edge's points do not move the
                // shared contour points.
                MPoint gateLeft = new MPoint(pointsMaps.get(sharedEdge.getSource()));
                MPoint gateRight = new MPoint(pointsMaps.get(sharedEdge.getTarget()));
                MPoint portalLeft = null;
                MPoint portalRight = null;
                // With a zero gap, the portal equals the gate.
                if(edgeGap == 0){
                    portalLeft = new MPoint(gateLeft);
                    portalRight = new MPoint(gateRight);
                }else{
                    double distance = MUtilities.getDistance(gateLeft, gateRight);
                    // Carries whether each triangulation vertex is a constraint vertex onto the
                    // matching portal point.
                    boolean isSourceGenerated = sharedEdge.getSource().isConstraint();
                    boolean isTargetGenerated = sharedEdge.getTarget().isConstraint();
                    // With edgeGap 0.5 and maxArea 2: distance 0.9 gives offset 0.3, distance 3
                    // gives 0.5, and distance 5 gives 2.
                    double offset = maxArea;
                    // The offset is applied from both ends. For gates up to twice edgeGap long
                    // this leaves the middle third; here maxArea serves as a length.
                    if(distance <= edgeGap *2){
                        offset = distance/3.0;
                    }else if(distance <= maxArea *2){
                        offset = edgeGap;
                    }
                    // Each portal point moves from its gate end toward the other end by the
                    // offset.
                    portalLeft = MUtilities.getLinePointByOffset(gateLeft, gateRight, offset);
                    portalLeft.setConstraint(isSourceGenerated);
                    portalRight = MUtilities.getLinePointByOffset(gateRight, gateLeft, offset);
                    portalRight.setConstraint(isTargetGenerated);

                }

                ME edge = factory.createEdge();
                mesh.addEdge(edge, vertex1, vertex2, gateLeft, gateRight, portalLeft, portalRight);
            }
        }
    }



}
