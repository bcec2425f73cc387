/*
 * Narrows the graph factory so that the mesh, vertex and edge types it creates extend the abstract
 * mesh classes, each made with a no-argument call.
 */
package com.miremex.engine.internal.mesh;

import com.miremex.engine.internal.graph.IGGraphFactory;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

public interface IMMeshFactory<
    G extends MAbstractMesh<G, V, E>,
    V extends MAbstractVertex<G, V, E>,
    E extends MAbstractEdge<G, V, E>>
    extends IGGraphFactory<G, V, E> {

  G createGraph();

  V createVertex();

  E createEdge();
}
