/*
 * Binds the generic triangulation to the concrete vertex, edge and triangle types.
 */
package com.miremex.engine.internal.triangulation.impl;

public class TTriangulation extends TAbstractTriangulation<TTriangulation, TVertex, TEdge, TTriangle> {

    private static final long serialVersionUID = 1L;

}
