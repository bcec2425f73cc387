/*
 * Binds the generic edge to the concrete triangulation, vertex and triangle types.
 */
package com.miremex.engine.internal.triangulation.impl;

public class TEdge extends TAbstractEdge<TTriangulation, TVertex, TEdge, TTriangle> {

    private static final long serialVersionUID = 1L;

}
