/*
 * Creates empty instances of the four concrete triangulation types. Each call returns a new object
 * that is not yet linked to any graph or to the others.
 */
package com.miremex.engine.internal.triangulation.impl;

import com.miremex.engine.internal.triangulation.ITTriangulationFactory;

public class TTriangulationFactory implements ITTriangulationFactory<TTriangulation, TVertex, TEdge, TTriangle> {

    public TTriangulation createGraph() {
        return new TTriangulation();
    }

    public TVertex createVertex() {
        return new TVertex();
    }

    public TEdge createEdge() {
        return new TEdge();
    }

    public TTriangle createTriangle() {
        return new TTriangle();
    }
}
