/*
 * Builds small graphs in a TTriangulation and runs GAStar with Euclidean costs and with
 * zero-heuristic table costs, checking the shortest vertex order it returns, walking against edge
 * direction, the effect of removing an edge, and null for an unreachable vertex.
 */
package com.miremex.engine.internal.graph.pathfinding.astar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.engine.internal.graph.pathfinding.GPath;
import com.miremex.engine.internal.triangulation.impl.TEdge;
import com.miremex.engine.internal.triangulation.impl.TTriangulation;
import com.miremex.engine.internal.triangulation.impl.TVertex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GAStarTest {

	/**
	 * Creates a vertex, sets its position, and adds it to the graph before it is returned for use
	 * in edges.
	 */
	private static TVertex vertex(TTriangulation graph, double x, double y) {
		TVertex v = new TVertex();
		v.setXY(x, y);
		graph.addVertex(v);
		return v;
	}

	@Test
	void findsTheShortestPathByEdgeCosts() {
		TTriangulation graph = new TTriangulation();
		TVertex a = vertex(graph, 0, 0);
		TVertex b = vertex(graph, 5, 0);
		TVertex c = vertex(graph, 10, 0);
		TVertex d = vertex(graph, 5, 8);
		TVertex lonely = vertex(graph, 50, 50);
		graph.addEdge(new TEdge(), a, b);
		graph.addEdge(new TEdge(), b, c);
		TEdge ad = new TEdge();
		graph.addEdge(ad, a, d);
		graph.addEdge(new TEdge(), c, d);
		// The G cost is the edge's length; the H cost is the straight-line distance, which never
		// exceeds the cost of any path.
		GAStarCosts<TTriangulation, TVertex, TEdge> euclid = new GAStarCosts<>() {
			@Override
			public double getEdgeGCost(TEdge e, boolean forward) {
				return Math.hypot(e.getTarget().getX() - e.getSource().getX(), e.getTarget().getY() - e.getSource().getY());
			}

			@Override
			public double getVertexHCost(TVertex s, TVertex t) {
				return Math.hypot(t.getX() - s.getX(), t.getY() - s.getY());
			}
		};

		GAStar<TTriangulation, TVertex, TEdge> astar = new GAStar<>(graph, euclid);
		// Direct d-c costs hypot(5, 8) ≈ 9.43; going round through a and b costs 9.43 + 5 + 5 ≈
		// 19.43.
		GPath<TTriangulation, TVertex, TEdge> path = astar.compute(d, c);

		// d-c directly, not round through a and b; edges are walked against their direction too
		assertEquals(Arrays.asList(d, c), path.getVertices());
		path = astar.compute(a, c);
		// a-b-c costs 10, against a-d-c ≈ 18.87.
		assertEquals(Arrays.asList(a, b, c), path.getVertices());
		assertEquals(2, path.getEdges().size());
		// without the edge a-d, d is reached only through c
		graph.removeEdge(ad);
		// After the removal, a-b-c-d costs 5 + 5 + 9.43 ≈ 19.43 and is the only route.
		assertEquals(Arrays.asList(a, b, c, d), astar.compute(a, d).getVertices());
		// lonely has no edges, so compute returns null.
		assertNull(astar.compute(a, lonely));
	}

	@Test
	void findsTheCheaperPathWhenAQueuedVertexIsReachedMoreCheaply() {
		TTriangulation graph = new TTriangulation();
		TVertex s = vertex(graph, 0, 0);
		TVertex a = vertex(graph, 1, 0);
		TVertex y = vertex(graph, 2, 0);
		TVertex t = vertex(graph, 3, 0);
		Map<TEdge, Double> cost = new HashMap<>();
		// s-y (10) is queued first, then lowered to 2 through a, after t (5) entered the queue
		for (Object[] e : new Object[][] { { s, a, 1.0 }, { s, y, 10.0 }, { s, t, 5.0 }, { a, y, 1.0 }, { y, t, 1.0 } }) {
			TEdge edge = new TEdge();
			graph.addEdge(edge, (TVertex) e[0], (TVertex) e[1]);
			cost.put(edge, (Double) e[2]);
		}
		GAStar<TTriangulation, TVertex, TEdge> astar = new GAStar<>(graph, new GAStarCosts<>() {
			@Override
			public double getEdgeGCost(TEdge e, boolean forward) {
				// The cost ignores the direction flag, so each edge costs the same both ways.
				return cost.get(e);
			}

			@Override
			public double getVertexHCost(TVertex from, TVertex to) {
				return 0;
			}
		});

		// s-a-y-t costs 3, the direct edge s-t costs 5
		assertEquals(Arrays.asList(s, a, y, t), astar.compute(s, t).getVertices());
	}
}
