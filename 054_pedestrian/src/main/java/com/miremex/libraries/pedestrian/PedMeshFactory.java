/*
 * Supplies the pedestrian types to the engine's mesh factory interface. Graphs are NavigationGraph
 * instances bound to the one navigation mesh given at construction, vertices are PedVertex and
 * edges are MeshEdge. Each create call returns a fresh object. The _2 variants hand back the same
 * kinds, typed as the engine's abstract vertex and edge.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.graph.IGEdge;
import com.miremex.engine.internal.graph.IGVertex;
import com.miremex.engine.internal.mesh.IMMeshFactory;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

final class PedMeshFactory implements IMMeshFactory<NavigationGraph, PedVertex, MeshEdge> {

    private PedGroundNavigationMesh_xjal navigationMesh;

    PedMeshFactory(PedGroundNavigationMesh_xjal navigationMesh) {
        this.navigationMesh = navigationMesh;
    }

    @Override
    public final NavigationGraph createGraph() {
        return new NavigationGraph(this.navigationMesh);
    }

    private static PedVertex newVertex() {
        return new PedVertex();
    }

    private static MeshEdge newEdge() {
        return new MeshEdge();
    }

    public final PedVertex createVertex() {
        return newVertex();
    }

    public final MAbstractVertex createVertex_2() {
        return newVertex();
    }

    public final MeshEdge createEdge() {
        return newEdge();
    }

    public final MAbstractEdge createEdge_2() {
        return newEdge();
    }
}
