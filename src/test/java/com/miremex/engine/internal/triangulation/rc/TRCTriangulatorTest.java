/*
 * Feeds TRCTriangulator constraint edges that share vertices, then checks that after triangulate
 * the triangulation holds only those vertices, all inside the room. The last wall ends at (50,
 * 50), inside the middle wall, so that wall's constraint meets a vertex in its interior; the test
 * requires the super-triangle's vertices to be gone even then.
 */
package com.miremex.engine.internal.triangulation.rc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.internal.triangulation.impl.TEdge;
import com.miremex.engine.internal.triangulation.impl.TTriangulation;
import com.miremex.engine.internal.triangulation.impl.TTriangulationFactory;
import com.miremex.engine.internal.triangulation.impl.TVertex;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TRCTriangulatorTest {

	@Test
	void theSuperTriangleIsRemovedEvenWhenAWallCannotBeInserted() {
		// a 100 x 100 room split at y = 50 by a wall whose middle is the end of a wall from the floor
		double[][] walls = { { 0, 0, 100, 0 }, { 100, 0, 100, 100 }, { 100, 100, 0, 100 }, { 0, 100, 0, 0 },
				{ 0, 50, 100, 50 }, { 50, 0, 50, 50 } };
		TTriangulation triangulation = new TTriangulation();
		TTriangulationFactory factory = new TTriangulationFactory();
		Map<String, TVertex> vertices = new HashMap<>();
		// Each wall becomes an edge between two shared vertices and is marked as a constraint.
		for (double[] wall : walls) {
			TVertex source = vertex(triangulation, factory, vertices, wall[0], wall[1]);
			TVertex target = vertex(triangulation, factory, vertices, wall[2], wall[3]);
			TEdge edge = factory.createEdge();
			triangulation.addEdge(edge, source, target);
			triangulation.setConstraint(edge, true);
		}

		new TRCTriangulator<>(triangulation, factory).triangulate();

		// Equal counts mean that no vertex added during triangulation remains.
		assertEquals(vertices.size(), triangulation.getVertices().size());
		for (TVertex v : triangulation.getVertices()) {
			assertTrue(v.getX() >= 0 && v.getX() <= 100 && v.getY() >= 0 && v.getY() <= 100, v.toString());
		}
	}

	/**
	 * Keys vertices by their "x,y" text so that walls meeting at a point share one TVertex; the
	 * twelve wall ends give eight distinct vertices, for example (100, 0), which ends the first
	 * wall and starts the second.
	 */
	private static TVertex vertex(TTriangulation triangulation, TTriangulationFactory factory, Map<String, TVertex> vertices, double x, double y) {
		return vertices.computeIfAbsent(x + "," + y, key -> {
			TVertex v = factory.createVertex();
			v.setXY(x, y);
			triangulation.addVertex(v);
			return v;
		});
	}
}
