/*
 * Provides shared building steps for triangulators. It holds a triangulation and a factory. New
 * vertices, edges and triangles are each made by asking the factory for a blank element and then
 * registering it with the triangulation. A triangle built from three vertices reuses any edge
 * already joining each pair, and is refused if it duplicates an existing triangle or if its
 * vertices are collinear.
 */
package com.miremex.engine.internal.triangulation.rc;

import com.miremex.engine.internal.triangulation.ITEdge;
import com.miremex.engine.internal.triangulation.ITTriangle;
import com.miremex.engine.internal.triangulation.ITTriangulation;
import com.miremex.engine.internal.triangulation.ITTriangulationFactory;
import com.miremex.engine.internal.triangulation.ITVertex;
import com.miremex.engine.internal.triangulation.TUtilities;

import java.util.Collection;

public class TAbstractTriangulator<G extends ITTriangulation<G, V, E, T>, V extends ITVertex<G, V, E, T>, E extends ITEdge<G, V, E, T>, T extends ITTriangle<G, V, E, T>> {

	protected G triangulation;
	protected ITTriangulationFactory<G, V, E, T> factory;

	protected TAbstractTriangulator(G triangulation, ITTriangulationFactory<G, V, E, T> factory) {
		this.triangulation = triangulation;
		this.factory = factory;
	}

	public G getTriangulation() {
		return triangulation;
	}

	public ITTriangulationFactory<G, V, E, T> getFactory() {
		return factory;
	}

	protected V addVertex(double x, double y) {
		V vertex = factory.createVertex();
		vertex.setX(x);
		vertex.setY(y);
		triangulation.addVertex(vertex);
		return vertex;
	}

	/**
	 * If the source vertex already has an edge to the target, that edge is returned as it is and
	 * the constraint flag is ignored. Only a newly created edge gets the flag.
	 */
	protected E addEdge(V sourceVertex, V targetVertex, boolean _isConstraint) {
		E ret = sourceVertex.findEdge(targetVertex);
		if (ret != null) {
			return ret;
		}
		ret = factory.createEdge();
		triangulation.addEdge(ret, sourceVertex, targetVertex);
		triangulation.setConstraint(ret, _isConstraint);
		return ret;
	}

	protected T addTriangle(V vertex1, V vertex2, V vertex3) {
		Collection<T> existingTriangle = triangulation.findTriangles(vertex1, vertex2, vertex3);
		if (!existingTriangle.isEmpty()) {
			throw new RuntimeException("Cannot create triangle: " + "{" + vertex1 + "}" + ", {" + vertex2 + "}" + ", {" + vertex3 + "}");
		}
		// Collinear vertices would give a zero-area triangle, so they are rejected before any edge
		// is created.
		if (TUtilities.isVertexOnTheLine(vertex1, vertex2, vertex3)) {
			throw new RuntimeException("Cannot create triangle: " + "{" + vertex1 + "}" + ", {" + vertex2 + "}" + ", {" + vertex3 + "}");
		}

		// Edges are taken in cycle order 1-2, 2-3, 3-1. Existing edges are reused, and any new
		// ones are marked as non-constraint.
		E e1 = addEdge(vertex1, vertex2, false);
		E e2 = addEdge(vertex2, vertex3, false);
		E e3 = addEdge(vertex3, vertex1, false);
		return addTriangle(e1, e2, e3);
	}

	protected T addTriangle(E e1, E e2, E e3) {
		Collection<T> existingTriangle = triangulation.findTriangles(e1, e2, e3);
		if (!existingTriangle.isEmpty()) {
			throw new RuntimeException();
		}

		T ret = factory.createTriangle();
		triangulation.addTriangle(ret, e1, e2, e3);
		return ret;

	}

}
