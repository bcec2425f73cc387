/*
 * Places six points on a graph, the four corners of a 10 x 6 rectangle and two points inside it,
 * and triangulates them. It then checks the Delaunay rule: no point that is not a corner of a
 * triangle may lie inside that triangle's circumcircle. The helper stores each point's X and Y
 * through the shared geometry info factory, and the same factory is handed to the triangulator.
 * The check reads the coordinates back through GeometryUtils.
 */
package com.miremex.engine.graph.algorithms.triangulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;
import com.miremex.engine.graph.algorithms.impl.GeometryInfoFactoryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TriangulatorTest {

	/**
	 * Adds one vertex to the graph and attaches its coordinates, given as an attribute map keyed
	 * "X" and "Y", through the factory.
	 */
	private static Vertex vertex(Graph graph, GeometryInfoFactoryImpl factory, double x, double y) {
		Vertex v = graph.addVertex();
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("X", x);
		attributes.put("Y", y);
		GeometryUtils.addGeometryInfo(v, factory, attributes);
		return v;
	}

	@Test
	void pointsAreSplitIntoDelaunayTriangles() {
		Graph graph = new Graph();
		GeometryInfoFactoryImpl factory = new GeometryInfoFactoryImpl();
		// For these points, n = 6 and h = 4 (the rectangle's corners), so 6 triangles are
		// expected. The inner points (4,3) and (7,1) both lie inside the rectangle.
		double[][] points = { { 0, 0 }, { 10, 0 }, { 10, 6 }, { 0, 6 }, { 4, 3 }, { 7, 1 } };
		List<Vertex> vertices = new ArrayList<>();
		for (double[] p : points) {
			vertices.add(vertex(graph, factory, p[0], p[1]));
		}

		// The vertex count is checked right after this call, so any helper vertices the
		// triangulation adds must be removed from the graph by the time it returns.
		Triangulation triangulation = new Triangulator(graph, factory).triangulate();

		// the super triangle's corners are gone; n points in general position with h on the hull
		// give 2n - h - 2 triangles: 6 points, 4 on the hull
		assertEquals(6, graph.getVertices().size());
		assertEquals(6, triangulation.getTriangles().size());
		for (Triangle triangle : triangulation.getTriangles()) {
			List<IVertexGeometryInfo> corners = new ArrayList<>();
			for (Vertex v : triangle.getVertices()) {
				corners.add(GeometryUtils.getGeometryInfo(v));
			}
			// Each triangle is read as three corners, in the order getVertices gives them.
			IVertexGeometryInfo a = corners.get(0), b = corners.get(1), c = corners.get(2);
			for (Vertex v : vertices) {
				// A triangle's own corners lie on its circumcircle, so only the other points are
				// tested.
				if (triangle.getVertices().contains(v)) {
					continue;
				}
				IVertexGeometryInfo p = GeometryUtils.getGeometryInfo(v);
				// 1e-9 is passed as the last argument of inCircumcircle.
				assertFalse(TriangulationUtils.inCircumcircle(p.getX(), p.getY(), a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY(), 1e-9),
						"point " + p.getX() + "," + p.getY() + " lies in the circumcircle of a triangle");
			}
		}
	}
}
