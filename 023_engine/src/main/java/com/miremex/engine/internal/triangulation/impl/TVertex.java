/*
 * Binds the generic vertex to the concrete triangulation, edge and triangle types.
 */
package com.miremex.engine.internal.triangulation.impl;

public class TVertex extends TAbstractVertex<TTriangulation, TVertex, TEdge, TTriangle> {

    private static final long serialVersionUID = 1L;

}
