/*
 * Binds the generic triangle to the concrete triangulation, vertex and edge types.
 */
package com.miremex.engine.internal.triangulation.impl;

public class TTriangle extends TAbstractTriangle<TTriangulation, TVertex, TEdge, TTriangle> {

    private static final long serialVersionUID = 1L;

}
